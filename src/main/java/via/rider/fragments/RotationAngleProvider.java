package via.rider.fragments;

import via.rider.util.LayoutDirectionUtils;

// rotation angle of the page at this index, mirrored for rtl layouts
class RotationAngleProvider implements LayoutDirectionUtils.DirectionalValue<Float> {
    final HomePagerFragment fragment;
    final int index;

    RotationAngleProvider(HomePagerFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public Float getLtrValue() {
        // Float division: with four pages, index 1 gives 90 and index 3 gives 270.
        return index * 360.0f / fragment.pageCount;
    }

    @Override
    public Float getRtlValue() {
        // Mirrors the angle for right-to-left layouts, so index 1 of 4 gives -90.
        return getLtrValue() * -1.0f;
    }
}
