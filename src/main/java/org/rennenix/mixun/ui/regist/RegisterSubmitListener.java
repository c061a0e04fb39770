/*
 * Click handler for the finish button. It takes the peer id and password from the register
 * activity and runs a RegisterLoginTask with them on the shared fixed thread pool.
 */
package org.rennenix.mixun.ui.regist;

import android.view.View;

import org.rennenix.mixun.task.ThreadPools;

class RegisterSubmitListener implements View.OnClickListener {

    final FinishFragment finishFragment;

    RegisterSubmitListener(FinishFragment finishFragment) {
        this.finishFragment = finishFragment;
    }

    @Override
    public void onClick(View v) {
        String username = finishFragment.activity.getPeerId();
        String password = finishFragment.activity.getPassword();
        new RegisterLoginTask(finishFragment).executeOnExecutor(ThreadPools.fixedPool, username, password);
    }
}
