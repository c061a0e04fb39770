/*
 * Turns each progress string resource into text from the login activity's resources and hands it
 * to the owning LoginTask's dialog.
 */
package org.rennenix.mixun.ui.login;

/**
 * 更新登陆过程UI
 */
class ProgressLoginWorker extends LoginWorker {
    final LoginTask outerTask;

    ProgressLoginWorker(LoginTask outer, String username, String password) {
        super(username, password);
        outerTask = outer;
    }

    @Override
    public void showProgress(int resource) {
        String content = outerTask.activity.getResources().getString(resource);
        outerTask.postProgress(content);
    }
}
