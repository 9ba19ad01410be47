package live.onlyp.snxtst.db;

import android.content.Context;

import androidx.room.Room;

/**
 * Holds the app's one Room database. Room finds the generated AppDatabase_Impl by name. Several
 * screens query on the main thread, so that is allowed.
 */
public class DatabaseClient {

    private static DatabaseClient instance;

    private final Context appContext;

    private final AppDatabase appDatabase;

    private DatabaseClient(Context appContext) {
        this.appContext = appContext;
        appDatabase = Room.databaseBuilder(appContext, AppDatabase.class, "IPTVsnxtst")
                .allowMainThreadQueries()
                .build();
    }

    /**
     * The instance belongs to the application it was built for.
     */
    public static synchronized DatabaseClient getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            instance = new DatabaseClient(appContext);
        }
        return instance;
    }

    public AppDatabase getAppDatabase() {
        return appDatabase;
    }
}
