/*
 * Handles the help dialog's FAQ button. It resets the MyTasks failure count to 0, closes the
 * dialog, and starts an ACTION_VIEW intent for the support forum page.
 */
package com.ralrino.android.todomapr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

class HelpFaqClickListener implements View.OnClickListener {
    final AddressQueryTask query;
    final SharedPreferences.Editor editor;
    final HelpDialog dialog;
    
    HelpFaqClickListener (AddressQueryTask query, SharedPreferences.Editor editor, HelpDialog dialog) {
        this.query = query;
        this.editor = editor;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (editor != null) { // clear count of failed queries
            editor.putInt("userFailsMyTasks", 0); //$NON-NLS-1$
            editor.commit();
        }
        dialog.dismiss();
        String url = "http://www.support-forum.example/vanilla/categories/questions"; //$NON-NLS-1$
        // ACTION_VIEW with a web address as data lets the system choose an app that can open the
        // link.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        query.activity.startActivity(i);
        
    }
}
