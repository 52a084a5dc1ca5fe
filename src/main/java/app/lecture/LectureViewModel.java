package app.lecture;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.f0_2;
import androidx.lifecycle.q_2;

import core.schoox.db.offline.Database_Offline;
import core.schoox.utils.Application_Schoox;

import function.Transformer;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.Course;
import model.User;

import offline.CourseStatus;
import lecture.offline.LectureItem;
import offline.LectureRepository;
import offline.OfflineCourse;
import offline.OfflineSyncManager;

/**
 * Exposes lecture lookups, offline SCORM checks and course status for one screen. Each load call
 * feeds a request into a trigger that the matching lookup is built from.
 */
public class LectureViewModel extends AndroidViewModel {
  public final LiveData lectureLookup;
  private final OfflineSyncManager dataManager;
  public final LiveData scormLookup;
  public final LiveData statusResult;
  private final q_2 lectureTrigger = new q_2();
  private final q_2 scormTrigger = new q_2();
  private final LectureRepository repository;

  /**
   * Immutable bundle of user, course and id, passed through a trigger.
   */
  class LectureRequest {
    final long id;
    final Course course;
    final User user;

    LectureRequest(User user, Course course, long id) {
      this.user = user;
      this.course = course;
      this.id = id;
    }
  }

  public LectureViewModel(Application application) {
    super(application);
    this.statusResult = new q_2();
    this.repository = new LectureRepository(Database_Offline.getInstance(Application_Schoox.getContext()).getDao());
    this.dataManager = OfflineSyncManager.getInstance();
    this.lectureLookup = f0_2.b(this.lectureTrigger, new Transformer() {
      @Override
      public Object apply(Object obj) {
        return loadLectures((LectureRequest) obj);
      }

      public LiveData loadLectures(LectureRequest lectureRequest) {
        LiveData courseData = LectureViewModel.this.getRepository().getCourseLectures(lectureRequest.course, lectureRequest.user.getId(), lectureRequest.id);
        return f0_2.a(courseData, new Transformer() {
          @Override
          public Object apply(Object obj) {
            return toMap((List) obj);
          }

          // Only the first OfflineCourse in the list is read. Lectures are keyed by
          // getLectureId2(), so a later duplicate key replaces the earlier entry.
          public Map toMap(List list) {
            Map map = new HashMap();
            for (LectureItem next : (List<LectureItem>) ((OfflineCourse) list.get(0)).getLectures()) {
              map.put(next.getLectureId2(), next);
            }
            return map;
          }
        });
      }
    });
    this.scormLookup = f0_2.b(this.scormTrigger, new Transformer() {
      @Override
      public Object apply(Object obj) {
        return loadScorm((LectureRequest) obj);
      }

      public LiveData loadScorm(final LectureRequest lectureRequest) {
        // The entries are queried twice, first with true and then with false. Course details load
        // only when both results are non-empty; otherwise null is returned at that stage.
        LiveData courseData = LectureViewModel.this.getRepository().getCourseEntries(lectureRequest.course, lectureRequest.user.getId(), lectureRequest.id, true);
        return f0_2.b(courseData, new Transformer() {
          @Override
          public Object apply(Object obj) {
            return checkLectures((List) obj);
          }

          public LiveData checkLectures(List list) {
            if (list == null || list.isEmpty()) {
              return null;
            }
            LiveData entryData = LectureViewModel.this.getRepository().getCourseEntries(lectureRequest.course, lectureRequest.user.getId(), lectureRequest.id, false);
            return f0_2.b(entryData, new Transformer() {
              @Override
              public Object apply(Object obj) {
                return checkCourse((List) obj);
              }

              public LiveData checkCourse(List list2) {
                if (list2 == null || list2.isEmpty()) {
                  return null;
                }
                LiveData detailData = LectureViewModel.this.getRepository().getCourseDetails((OfflineCourse) list2.get(0), false);
                return f0_2.a(detailData, new Transformer() {
                  @Override
                  public Object apply(Object obj) {
                    return filterScorm((OfflineCourse) obj);
                  }

                  // For example, a SCORM file path "/files/pack.zip" is checked as
                  // "/files/pack/course/configuration.js". The replace removes every ".zip" in the
                  // path, not only the suffix. A missing file resets that lecture, and the course
                  // is returned either way.
                  public OfflineCourse filterScorm(OfflineCourse offlineCourse) {
                    for (LectureItem lectureItem : (List<LectureItem>) offlineCourse.getLectures()) {
                      if (lectureItem.getAvailability().equalsIgnoreCase("scorm")) {
                        String str = lectureItem.getLectureId().getFilePath().replace(".zip", "") + "/course/configuration.js";
                        if (!new File(str).exists()) {
                          LectureViewModel.this.getRepository().resetLecture(lectureItem);
                        }
                      }
                    }
                    return offlineCourse;
                  }
                });
              }
            });
          }
        });
      }
    });
  }

  private LectureRepository getRepository() {
    return this.repository;
  }

  public void loadLectures(User user, Course course, long id) {
    this.lectureTrigger.m(new LectureRequest(user, course, id));
  }

  /**
   * The callback is registered before start() is called. Each status it receives is handed to
   * statusResult.
   */
  public void loadStatus(long id) {
    OfflineSyncManager manager = OfflineSyncManager.getInstance();
    manager.loadStatus(id, new OfflineSyncManager.StatusCallback() {
      @Override
      public void onStatus(CourseStatus status) {
        ((q_2) LectureViewModel.this.statusResult).m(status);
      }
    });
    manager.start();
  }

  public void loadScorm(User user, Course course, long id) {
    this.scormTrigger.m(new LectureRequest(user, course, id));
  }

  @Override // androidx.lifecycle.ViewModel
  protected void onCleared() {
    super.onCleared();
    // Cancels dataManager when the ViewModel goes away.
    this.dataManager.cancel();
  }
}
