/*
 * Reports whether the app is signed with an Android debug certificate. It reads the package's
 * signatures, parses each as an X.509 certificate, and checks whether the subject name contains
 * "CN=Android Debug". Any lookup or parsing failure is logged and counts as not debug.
 */
package com.cyratra.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class DebugSignatureChecker {
	private static final String TAG = "h";

	public static boolean isDebugSignature(Context context) {
		// Stays false for an empty signature list or a caught exception, because the loop stops at
		// the first match.
		boolean isDebug =  false;
		try {
			PackageInfo pInfo = context.getApplicationContext().getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature signatures[] = pInfo.signatures;
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			for(Signature signature: signatures){
				ByteArrayInputStream stream = new ByteArrayInputStream(signature.toByteArray());
				X509Certificate cert = (X509Certificate) cf.generateCertificate(stream);
				String allCertDesc = cert.getSubjectX500Principal().getName();
				// Each pass overwrites isDebug, so the break below is what keeps a match from
				// being reset by a later certificate.
				isDebug = allCertDesc.contains("CN=Android Debug");
				Logger.logDebug(TAG, allCertDesc);
				if(isDebug){
					break;
				}
			}
		}
		catch (NullPointerException | PackageManager.NameNotFoundException | CertificateException e) {
			Logger.logDebug(TAG, e.getLocalizedMessage());
		}
		return isDebug;
	}
}
