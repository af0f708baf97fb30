/*
 * Carries the outcome of fetching one item: a success flag and the Pineapple passed in.
 */
package com.app.common.event;

import com.app.common.model.Pineapple;

public class GetBoluoDetailEvent {

    public GetBoluoDetailEvent(boolean success, Pineapple pineapple) {
        this.isSuccess = success;
        this.pineapple = pineapple;
    }
    
    public boolean isSuccess;
    
    public Pineapple pineapple;
    
}
