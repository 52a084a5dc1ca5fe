/*
 * Keeps one SQLite helper per application context over a single lectures table, keyed by course,
 * user and lecture, whose data column holds a Java-serialized LectureItem. Callers take the shared
 * instance from getInstance, then its Dao. The Dao reads all rows for a course and user, and it
 * replaces or deletes a single row. After each write it posts an incremented counter to changes so
 * observers can reload. Dao methods synchronize on the Dao, so reads and writes from different
 * threads run one at a time.
 */
package core.schoox.db.offline;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.lifecycle.MutableLiveData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import core.schoox.utils.AppUtils;
import lecture.offline.LectureItem;

/**
 * The offline records on the device (SQLite): one row per downloaded lecture of a course and user,
 * holding its LectureItem (file, offline data and progress waiting to be synced).
 */
public class Database_Offline extends SQLiteOpenHelper {
  private static Database_Offline instance;
  private final Dao dao = new Dao();
  private final Context context;

  private Database_Offline(Context context) {
    super(context, "offline.db", null, 1);
    this.context = context;
  }

  public static synchronized Database_Offline getInstance(Context context) {
    // Holding the application context keeps the helper from pinning an activity; when a different
    // application context arrives, the old helper is closed and replaced.
    if (instance == null || instance.context != context.getApplicationContext()) {
      if (instance != null) instance.close();
      instance = new Database_Offline(context.getApplicationContext());
    }
    return instance;
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // The composite primary key lets a second save of the same course, user and lecture replace
    // the earlier row instead of adding one.
    db.execSQL("CREATE TABLE lectures (course_id INTEGER NOT NULL, user_id INTEGER NOT NULL, lecture_id INTEGER NOT NULL,"
        + " data BLOB NOT NULL, PRIMARY KEY (course_id, user_id, lecture_id))");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  public Dao getDao() {
    return dao;
  }

  /** Reads and writes the lecture records; every write bumps changes, which live lookups follow. */
  public class Dao {
    public final MutableLiveData<Integer> changes = new MutableLiveData<>(0);

    /**
     * Returns an empty list when nothing matches; rows whose bytes fail to deserialize are logged
     * and skipped, so the list can be shorter than the number of rows.
     */
    public synchronized List<LectureItem> getLectures(long courseId, long userId) {
      List<LectureItem> items = new ArrayList<>();
      try (Cursor cursor = getReadableDatabase().rawQuery("SELECT data FROM lectures WHERE course_id = ? AND user_id = ?",
          new String[]{String.valueOf(courseId), String.valueOf(userId)})) {
        while (cursor.moveToNext()) {
          try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(0)))) {
            items.add((LectureItem) in.readObject());
          } catch (Exception e) {
            AppUtils.logException(e);
          }
        }
      }
      return items;
    }

    /**
     * If serialization fails, nothing is written and changes is not bumped.
     */
    public synchronized void save(LectureItem item) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
        out.writeObject(item);
      } catch (Exception e) {
        AppUtils.logException(e);
        return;
      }
      ContentValues values = new ContentValues();
      values.put("course_id", item.getCourseId());
      values.put("user_id", item.getUserId());
      values.put("lecture_id", item.getLectureId());
      values.put("data", bytes.toByteArray());
      // CONFLICT_REPLACE turns a save of an existing key into an overwrite, so save serves both
      // insert and update.
      getWritableDatabase().insertWithOnConflict("lectures", null, values, SQLiteDatabase.CONFLICT_REPLACE);
      changed();
    }

    public synchronized void delete(LectureItem item) {
      getWritableDatabase().delete("lectures", "course_id = ? AND user_id = ? AND lecture_id = ?",
          new String[]{String.valueOf(item.getCourseId()), String.valueOf(item.getUserId()), String.valueOf(item.getLectureId())});
      changed();
    }

    /**
     * The counter starts at 0, so the first write posts 1; postValue hands the value to the main
     * thread, which lets writes run on any thread. Observers learn only that something changed,
     * not which row.
     */
    private void changed() {
      Integer count = changes.getValue();
      changes.postValue(count == null ? 1 : count + 1);
    }
  }
}
