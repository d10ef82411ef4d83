/*
 * Builds analytics attributes for a ride code check: ride_id, result as Success or error, and
 * source as qr_scan or manual_code, all filled in the constructor.
 */
package via.rider.controllers;

import java.util.HashMap;

class QrScanResultMap extends HashMap<String, String> {

    final RideController bookingController;
    final boolean isSuccess, isQrScan;

    QrScanResultMap(RideController bookingController, boolean isSuccess, boolean isQrScan) {
        this.bookingController = bookingController;
        this.isSuccess = isSuccess;
        this.isQrScan = isQrScan;
        put("ride_id", bookingController.getRideId());
        put("result", isSuccess ? "Success" : "error");
        put("source", isQrScan ? "qr_scan" : "manual_code");
    }
}
