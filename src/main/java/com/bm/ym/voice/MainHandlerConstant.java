/*
 * Integer codes for the voice package, grouped in one interface.
 */
package com.bm.ym.voice;

public interface MainHandlerConstant {
    int INIT_SUCCESS = 2;
    int PRINT = 0;
    int UI_CHANGE_INPUT_TEXT_SELECTION = 1;
    int UI_CHANGE_SYNTHES_TEXT_SELECTION = 2;

}
