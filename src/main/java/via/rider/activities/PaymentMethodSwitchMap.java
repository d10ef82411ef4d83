package via.rider.activities;
