/*
 * A static publish-subscribe channel for ProjectItem values, built on one shared RxJava
 * PublishSubject. publish pushes an item to every current subscriber, and each subscriber gets
 * only items sent after it subscribed.
 */
package com.qualavan.lifelapse.model.buses;

import com.qualavan.lifelapse.model.entities.ProjectItem;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;

public class LoadedDataEventBus {

  private static PublishSubject<ProjectItem> sSubject = PublishSubject.create();

  private LoadedDataEventBus() {
    // hidden
  }

  public static Disposable subscribe(Consumer<ProjectItem> consumer) {
    return sSubject.subscribe(consumer);
  }

  public static void publish(ProjectItem projectItem) {
    sSubject.onNext(projectItem);
  }


}
