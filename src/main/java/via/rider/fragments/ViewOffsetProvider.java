/*
 * Gives LayoutDirectionUtils a page offset: a sum truncated for left-to-right, and mirrored
 * against the page width for right-to-left.
 */
package via.rider.fragments;

import android.view.View;

import via.rider.util.LayoutDirectionUtils;

class ViewOffsetProvider implements LayoutDirectionUtils.DirectionalValue<Integer> {
    final HomePagerFragment owner;
    final double startOffset;
    final double extraOffset;

    ViewOffsetProvider(HomePagerFragment homePagerFragment, double offset, double pixelOffset) {
        owner = homePagerFragment;
        startOffset = offset;
        extraOffset = pixelOffset;
    }

    @Override
    public Integer getLtrValue() {
        // Truncates toward zero, for example 12.7 + 3.6 = 16.3 gives 16.
        return (int) (startOffset + extraOffset);
    }

    @Override
    public Integer getRtlValue() {
        // Page width minus the left-to-right offset minus the width of the page container's
        // parent.
        return owner.pageWidth - getLtrValue() - ((View) owner.pageContainer.getParent()).getWidth();
    }
}
