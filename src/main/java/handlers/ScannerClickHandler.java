package handlers;

import android.net.Uri;

import com.cyverex.android.document.verificator.ActivityMain;

import instance.PendingLink;

import logging.LogUtil;

import scanner.view.OnIconClickListener;

import support.UriUtils;

import tasks.SuccessListener;

/**
 * One listener class for several owners, told apart by kind:
 * 19 = the dynamic link lookup succeeded (owner ActivityMain);
 * 20 = the scanner's icon listener (owner ActivityBarCodeScanner; ViewFinderView toggles the torch).
 */
public final class ScannerClickHandler implements SuccessListener, OnIconClickListener {

    public final int kind;
    public final Object activity;

    public ScannerClickHandler(int kind, Object activity) {
        this.kind = kind;
        this.activity = activity;
    }

    /** Kind 19: a deep link starts the stamp process with its stamp; otherwise the plain start. */
    @Override
    public final void onSuccess(Object result) {
        ActivityMain main = (ActivityMain) activity;
        Uri link = result == null ? null : ((PendingLink) result).getLink();
        if (link != null) {
            LogUtil.logMessage("Deep link = " + link);
            String param = link.getQueryParameter("link");
            main.startStampProcess(param != null ? UriUtils.decodeLink(param) : link.toString());
        } else {
            ActivityMain.showIntroThenStart(main);
        }
    }
}
