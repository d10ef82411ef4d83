#!/usr/bin/env python3
"""Finds which source files compile together and writes the rest into the compiler's
<excludes> in pom.xml (the build's one left-out list).

It compiles every file of src/main/java and stubs/java with javac against the build's class path,
drops each file that has an error, and repeats until the rest compiles. Run it from the project
folder after one `mvn compile` (which unpacks the AARs and makes R):
    python3 build/left-out.py           # prints the counts
    python3 build/left-out.py --write   # and rewrites the list in pom.xml
"""
import glob, os, re, subprocess, sys, tempfile

os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
with tempfile.TemporaryDirectory() as tmp:
    subprocess.run(['mvn', '-q', '-B', 'dependency:build-classpath', '-Dmdep.outputFile=' + tmp + '/cp'], check=True)
    cp = [p for p in open(tmp + '/cp').read().strip().split(':') if not p.endswith('.aar')]
    cp += glob.glob('target/aar/x/*/classes.jar') + glob.glob('target/aar/x/*/libs/*.jar')
    roots = ['src/main/java/', 'stubs/java/']
    src = sorted(f for r in roots for f in glob.glob(r + '**/*.java', recursive=True))
    gen = glob.glob('target/generated-sources/r/**/*.java', recursive=True)
    excluded = set()
    while True:
        files = [s for s in src if s not in excluded]
        with open(tmp + '/args', 'w') as f:
            f.write('\n'.join(files + gen))
        out = tempfile.mkdtemp(dir=tmp)
        r = subprocess.run(['javac', '--release', '17', '-nowarn', '-proc:none', '-Xmaxerrs', '100000',
                            '-d', out, '-cp', ':'.join(cp), '@' + tmp + '/args'], capture_output=True, text=True)
        if r.returncode == 0:
            break
        bad = set(re.findall(r'^(\S+\.java):\d+: error', r.stderr, re.M)) & set(files)
        if not bad:
            sys.exit(r.stderr[-5000:])
        excluded |= bad
left = sorted(next(e[len(r):] for r in roots if e.startswith(r)) for e in excluded)
print(f'{len(files)} files compile, {len(left)} left out', file=sys.stderr)
if '--write' in sys.argv:
    pom = open('pom.xml').read()
    body = ''.join(f'            <exclude>{p}</exclude>\n' for p in left)
    pom = re.sub(r'(<excludes>\n).*?(          </excludes>)', lambda m: m.group(1) + body + m.group(2), pom, flags=re.S)
    open('pom.xml', 'w').write(pom)
