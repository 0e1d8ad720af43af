/*
 * Passed into the chain that builds the sync receiver's tasks service; its one method casts each
 * incoming request and hands it a fixed key string.
 */
package com.ralrino.android.todomapr.receivers;

import com.google.api.a.a.k;
import com.google.api.client.c.c.e;
import com.google.api.client.c.c.f;

class ApiKeySetter implements f {

	final TodoMaprGoogleTasksSyncReceiver receiver;

	ApiKeySetter(TodoMaprGoogleTasksSyncReceiver receiver) {
		this.receiver = receiver;
	}

    @Override
    public void a(e request) {
        ((k)request).a("YOUR_API_KEY");
    }
	
}
