/*
 * Keeps a step count in static fields shared by all callers. startProgress resets it, and
 * postStepUpdate sets the current step 600 ms later on the calling thread's Looper.
 */
package app.lecture;

import android.os.Handler;

public abstract class ProgressTimer {
  private static int currentStep;
  private static int totalSteps;

  static void setCurrentStep(int step) {
    currentStep = step;
  }

  public static void postStepUpdate(final int step) {
    new Handler().postDelayed(new Runnable() {
      @Override // java.lang.Runnable
      public void run() {
        ProgressTimer.setCurrentStep(step);
      }
    }, 600L);
  }

  public static void startProgress(int total) {
    totalSteps = total;
    currentStep = 0;
  }
}
