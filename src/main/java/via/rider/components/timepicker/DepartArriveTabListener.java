package via.rider.components.timepicker;

import com.google.android.material.tabs.TabLayout;

/** Opens the depart or arrive time slots when the rider picks that tab. */
class DepartArriveTabListener implements TabLayout.OnTabSelectedListener {
    final ProposalPreschedulingView view;

    DepartArriveTabListener(ProposalPreschedulingView view) {
        this.view = view;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        view.selectTab(tab.getPosition(), true);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
