/*
 * Gives LayoutDirectionUtils a horizontal offset derived from the owner's scroll offset, with the
 * right-to-left value mirrored inside the viewport.
 */
package via.rider.fragments;

import android.view.View;

import via.rider.util.LayoutDirectionUtils;

class ScaledOffsetProvider implements LayoutDirectionUtils.DirectionalValue<Integer> {
    final HomePagerFragment owner;
    final int baseOffset;
    final int multiplier;
    final int addend;

    ScaledOffsetProvider(HomePagerFragment homePagerFragment, int offset, int scale, int add) {
        owner = homePagerFragment;
        baseOffset = offset;
        multiplier = scale;
        addend = add;
    }

    @Override
    public Integer getLtrValue() {
        // Example: baseOffset 10, scrollOffset 30, multiplier 2, addend 3 gives 10 + (int)(63 /
        // 3.0) = 31.
        return baseOffset + (int) ((owner.scrollOffset * multiplier + addend) / 3.0);
    }

    @Override
    public Integer getRtlValue() {
        // Mirrors the value: viewport width minus the left-to-right offset minus the width of the
        // dots container's parent.
        return owner.viewportWidth - getLtrValue() - ((View) owner.dotsContainer.getParent()).getWidth();
    }
}
