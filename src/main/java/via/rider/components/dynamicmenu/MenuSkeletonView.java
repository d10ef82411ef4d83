/*
 * Placeholder for the menu. It inflates a skeleton layout, gathers every Lottie animation view
 * nested in it, and plays or stops them all together. show plays a bundled animation asset only if
 * that asset exists; otherwise it changes nothing, including visibility. hide cancels every
 * animation and removes the view from layout.
 */
package via.rider.components.dynamicmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;

import via.rider.components.icons.AssetFile;

import viavan.rider.R;

public class MenuSkeletonView extends RelativeLayout {
    private ArrayList<LottieAnimationView> lottieViews;

    public MenuSkeletonView(Context context) {
        super(context);
        initViews();
    }

    public MenuSkeletonView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MenuSkeletonView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public MenuSkeletonView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Walks the tree depth first. A Lottie view is added but not searched further, and any other
     * view group is searched recursively.
     */
    private void collectLottieViews(ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            final View child = container.getChildAt(i);

            if (child instanceof LottieAnimationView) {
                lottieViews.add((LottieAnimationView)child);
            } else if (child instanceof ViewGroup) {
                collectLottieViews((ViewGroup) child);
            }
        }
    }

    private void initViews() {

        RelativeLayout.inflate(getContext(), R.layout.menu_skeleton_layout, this);
        // The list must exist before the walk adds to it.
        lottieViews = new ArrayList<>();
        collectLottieViews(this);

    }

    public void show() {
        AssetFile file = new AssetFile("dynamic_menu_skeleton.json");
        // If the asset is missing, the animations are not started and the view keeps its current
        // visibility.
        if (file.assetExists()) {
            for (LottieAnimationView view : lottieViews) {
                view.setAnimation(file.getAssetName());
                view.playAnimation();
            }
            setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        for (LottieAnimationView view : lottieViews) {
            view.cancelAnimation();
        }

        // GONE rather than INVISIBLE, so the skeleton takes no space in the layout.
        setVisibility(View.GONE);
    }
}
