/*
 * A LoginWorker for the login right after registration. It keeps its task and makes showProgress
 * do nothing, since RegisterLoginTask shows its own dialog.
 */
package org.rennenix.mixun.ui.regist;

import org.rennenix.mixun.ui.login.LoginWorker;

class RegisterLoginRequest extends LoginWorker {
    final RegisterLoginTask task;

    RegisterLoginRequest(RegisterLoginTask task, String userName, String password) {
        super(userName, password);
        this.task = task;
    }

    @Override
    public void showProgress(int what) {
        //do nothing
    }
}
