/*
 * Begin and end signals, and a success call carrying a DeviceInformation object.
 */
package net.quaritor.securecontentlibrary.contracts;

import app.remote.model.DeviceInformation;

public interface TaskListener {
    void onBegin();

    void onSuccess(DeviceInformation deviceInformationObject);

    void onEnd();

}
