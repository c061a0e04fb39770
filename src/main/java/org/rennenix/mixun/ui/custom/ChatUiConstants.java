package org.rennenix.mixun.ui.custom;

/**
 * 界面静态参数、枚举等</br>
 * enum、static、contants
 */
class ChatUiConstants {
    
}
