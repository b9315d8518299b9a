/*
 * An Android service that can only be started, not bound; each start hands
 * ServiceApi.updateAuthority to AsyncExecutor unless the refreshing flag is set, then stops itself
 * once the update returns.
 */
package in.eltedor.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import in.eltedor.common.ServiceApi;
import in.eltedor.common.util.AsyncExecutor;

public class RefreshAuthorityInfoService extends Service {
    /**
     * Set only inside the runnable, so it turns true when the task begins running, not when it is
     * submitted.
     */
    boolean refreshing = false;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!refreshing) {
            AsyncExecutor.execute3(new Runnable() {
                @Override
                public void run() {
                    refreshing = true;
                    final ServiceApi serviceApi = new ServiceApi();
                    serviceApi.updateAuthority(getApplicationContext());
                    refreshing = false;
                    // stopSelf() without a start id stops the service whatever later start
                    // requests arrived.
                    stopSelf();
                }
            });
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
