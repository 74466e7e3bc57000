// Stands in for the camera scanner (a device, not part of this project): the same plain screen as
// the com.zxing stand-in, where a typed code is returned as the scan result (RESULT_OK, extra "result").
package com.zbar.activity;

import com.zxing.activity.CaptureActivity;

public class ZbarCaptureActivity extends CaptureActivity {
}
