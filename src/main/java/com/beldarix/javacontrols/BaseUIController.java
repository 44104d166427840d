package com.beldarix.javacontrols;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.entwrx.tgv.lib.TGVCommandResult;
import com.entwrx.tgv.lib.app.TGVApp;
import com.entwrx.tgv.lib.control.TGVUiControl;

/**
 * Base of the viewer's controls. Commands go to the engine through performOperation; the engine's
 * answers come back through actionCallback. The other hooks are passed on by SecureWrxUIController.
 */
public abstract class BaseUIController {

    protected final Context mContext;
    protected final TGVApp tgvApp;
    protected final TGVUiControl tgvUiControl;
    protected final SecureViewerProperties secureViewerProperties;
    protected final UIControllerCommunicator communicator;

    protected BaseUIController(Context context, TGVApp tgvApp, TGVUiControl tgvUiControl, SecureViewerProperties secureViewerProperties, UIControllerCommunicator communicator) {
        this.mContext = context;
        this.tgvApp = tgvApp;
        this.tgvUiControl = tgvUiControl;
        this.secureViewerProperties = secureViewerProperties;
        this.communicator = communicator;
    }

    protected void performOperation(Action action) {
        send(tgvUiControl, action);
    }

    /**
     * Sends the action to the engine by group and name, with its extra info as value. Without an
     * open document the engine refuses it.
     */
    static void send(TGVUiControl tgvUiControl, Action action) {
        if (tgvUiControl == null || action == null) {
            return;
        }
        TGVCommandResult result = tgvUiControl.sendCommand(action.getActionGroup().name(),
                action.getActionId().name(), action.getExtraInfo());
        if (result == TGVCommandResult.COMMAND_FAILED) {
            Log.d("SecureWRX", "[BaseUIController][send] refused: " + action.getActionId());
        }
    }

    /**
     * The engine's answer to a command, or an event it reports.
     */
    protected void actionCallback(Action action) {
    }

    /**
     * Returns true when this control consumed the back press.
     */
    protected boolean onBackPressed() {
        return false;
    }

    protected void onConfigurationChanged(Configuration newConfig) {
    }

    protected void onKeyBoardVisible(boolean isVisible, int keyBoardHeight) {
    }
}
