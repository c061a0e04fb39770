package org.rennenix.mixun.ui.regist;

enum RegisterStep {
    ONE, //register peer id
    TWO, //upload password
    THREE,  //upload info
    FOUR,   //finish
}
