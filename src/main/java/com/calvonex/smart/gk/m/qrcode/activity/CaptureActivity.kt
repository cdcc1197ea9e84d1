/*
 * The QR scanner under the name HomeFragment and GuideFragment start: the scanner is
 * frame.easyqr.QrActivity, which returns the decoded text under QrActivity.RESULT.
 */
package com.calvonex.smart.gk.m.qrcode.activity

import com.calvonex.frame.easyqr.QrActivity

class CaptureActivity : QrActivity()
