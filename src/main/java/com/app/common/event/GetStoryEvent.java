/*
 * Carries a success flag and the Pineapple list exactly as passed; the constructor stores the
 * reference, not a copy.
 */
package com.app.common.event;

import com.app.common.model.Pineapple;

import java.util.ArrayList;

public class GetStoryEvent {

    public GetStoryEvent(boolean success, ArrayList<Pineapple> pineapples) {
        this.isSuccess = success;
        this.pineappleList = pineapples;
    }

    public boolean isSuccess;

    public ArrayList<Pineapple> pineappleList;

}
