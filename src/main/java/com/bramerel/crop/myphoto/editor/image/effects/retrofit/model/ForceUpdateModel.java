package com.bramerel.crop.myphoto.editor.image.effects.retrofit.model;

/** The force-update server's answer: {"status":..,"message":..,"is_need_to_update":..}. */
public class ForceUpdateModel {
    /**
     * Only message and the update flag are mapped; status is not kept.
     */
    public String message;
    public boolean is_need_to_update;
}
