/*
 * Callbacks that deliver a loaded paper's path or HTML, or an error message.
 */
package com.obdera.frame.player.paper;

public interface IPaperSuccessListener {

    public void onSuccess(String path);
    public void onError(String info);
}
