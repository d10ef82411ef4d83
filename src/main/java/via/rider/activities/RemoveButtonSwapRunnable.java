/*
 * Posted by RemoveProfileVisibilityListener after the keyboard closes. It shows
 * btnRemoveProfileFake and makes btnRemoveProfile INVISIBLE, so btnRemoveProfile keeps its layout
 * space.
 */
package via.rider.activities;

import android.view.View;

import viavan.rider.R;

class RemoveButtonSwapRunnable implements Runnable {

    final RemoveProfileVisibilityListener owner;

    RemoveButtonSwapRunnable(RemoveProfileVisibilityListener owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.findViewById(R.id.btnRemoveProfileFake).setVisibility(View.VISIBLE);
        owner.activity.findViewById(R.id.btnRemoveProfile).setVisibility(View.INVISIBLE);
    }
}
