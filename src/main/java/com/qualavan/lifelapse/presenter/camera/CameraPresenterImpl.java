/*
 * Drives a camera screen that adds photo or video items to one project. It loads or creates the
 * project, then fixes the project's item type, camera facing and orientation from the first
 * capture. Each capture is stored through the DAOs, and a preview bitmap of the latest item is
 * kept for the view. Work runs as RxJava chains whose results are applied on the Android main
 * thread, and most one-shot chains keep their Disposable in a field and dispose it in their own
 * callbacks. Shared state includes that preview, the range of created item ids reported by
 * closeActivity, device orientation angles for rotating UI images, and a counter of video items
 * still being stored.
 */
package com.qualavan.lifelapse.presenter.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.otaliastudios.cameraview.Facing;
import com.otaliastudios.cameraview.Grid;
import com.otaliastudios.cameraview.SessionType;
import com.qualavan.lifelapse.R;
import com.qualavan.lifelapse.base.MLiveData;
import com.qualavan.lifelapse.base.mvp.BaseActivityPresenterImpl;
import com.qualavan.lifelapse.model.Locks;
import com.qualavan.lifelapse.model.buses.LoadedDataEventBus;
import com.qualavan.lifelapse.model.entities.CameraTutorialStatus;
import com.qualavan.lifelapse.model.entities.CameraType;
import com.qualavan.lifelapse.model.entities.GridCustomType;
import com.qualavan.lifelapse.model.entities.GridType;
import com.qualavan.lifelapse.model.entities.OrientationType;
import com.qualavan.lifelapse.model.entities.Project;
import com.qualavan.lifelapse.model.entities.ProjectAudio;
import com.qualavan.lifelapse.model.entities.ProjectItem;
import com.qualavan.lifelapse.model.entities.ProjectItemsType;
import com.qualavan.lifelapse.model.entities.StoreStatus;
import com.qualavan.lifelapse.model.entities.TimerType;
import com.qualavan.lifelapse.model.facades.PreviousBitmapBuilder;
import com.qualavan.lifelapse.model.managers.StoreManager;
import com.qualavan.lifelapse.model.store.AppStore;
import com.qualavan.lifelapse.model.store.db.dao.ProjectDao;
import com.qualavan.lifelapse.model.store.db.dao.ProjectItemsDao;
import com.qualavan.lifelapse.model.store.sp.CameraTutorialSharedPreferences;
import com.qualavan.lifelapse.model.store.sp.RecordingOffsetSharedPreferences;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class CameraPresenterImpl extends BaseActivityPresenterImpl<CameraPresenter.View>
        implements CameraPresenter {

    /**
     * Ids of the first and the latest item saved on this screen, both -1 until setIds runs;
     * closeActivity returns them only when both are set.
     */
    private long minCreatedItemId = -1;
    private long maxCreatedItemId = -1;

    /**
     * True while no capture is in progress; the view sets it through setCapturingFlag, and
     * takePhoto and takeVideo set it back to true when there is no view.
     */
    private boolean isNotCapturing = true;
    private boolean projectIsEmpty = true;
    /**
     * False while a new item is being saved and true once its data is stored, so the view can tell
     * whether the project is ready to play.
     */
    private boolean isProjectCanPlay = false;
    /**
     * Suffix for temporary video files, incremented on each getCacheVideoFile call so successive
     * recordings get distinct names.
     */
    private int tmpVideoNameId = 0;

    /**
     * Latest device orientation bucket from checkOrientation; it is copied into the project on the
     * first capture and into photoOrientationType when a photo is requested.
     */
    private OrientationType orientation = OrientationType.ORIENTATION_PORTRAIT_NORMAL;
    private OrientationType photoOrientationType = OrientationType.ORIENTATION_PORTRAIT_NORMAL;
    private int angle = 0;
    /**
     * Rotation accumulated from orientation changes that the view should apply to its images;
     * setIsRotating resets it to 0.
     */
    private int waitAngle = 0;
    private boolean isRotating = false;

    /**
     * Recording offset in milliseconds; a negative value makes createVideoItem measure the real
     * video length and derive it before saving.
     */
    private long videoOffset = -1;
    private boolean isAudioOff = true;

    private Disposable disposableUpdateProject;
    private Disposable disposableUpdateProjectAnother;
    private Disposable disposableGetLastProjectItems;
    private Disposable disposableInitProjectData;
    private Disposable disposableNewProject;
    private Disposable disposableNotNewProject;
    private Disposable disposableSaveImageFileDate;
    private Disposable disposableBuildPhotoPreviousBitmap;
    private Disposable timerDisposable;
    /**
     * Static, so the chosen timer is shared by every instance of this presenter and kept after the
     * screen closes.
     */
    private static TimerType timerType = TimerType.OFF;

    /**
     * Holds the running video save chains; clearing it disposes them, which triggers their
     * doOnDispose handlers.
     */
    private CompositeDisposable createVideoItems = new CompositeDisposable();
    private Handler startVideoCapturing = new Handler();
    private Runnable startVideoRunnable = null;
    /**
     * Number of video save chains started and not yet finished; takeVideo only starts a new
     * recording when it is 0.
     */
    private int compressingProcessesCounter = 0;

    /**
     * State of the camera tutorial, advanced by checkShowTutorial: WAIT or NEED_SHOW becomes
     * REQUESTED, and REQUESTED shows the tutorial once and becomes NEED_NOT_SHOW.
     */
    private CameraTutorialStatus cameraTutorialStatus = CameraTutorialStatus.WAIT;

    /**
     * Preview of the latest item shown by the view; it is recycled in clearPreview when replaced
     * in some paths and in onDestroy.
     */
    private Bitmap tmpPreviousBitmap;
    private boolean isTimeLapseStarted = false;
    /**
     * Decides in the timer's doFinally whether to capture a photo when the countdown ends;
     * stopTimer writes it before disposing.
     */
    private boolean takePhoto = false;

    private static final int TIMER_UPDATE_PHOTO_INTERVAL_S = 1;

    private PreviousBitmapBuilder previousBitmapBuilder;
    private Project project;

    //isPro
    private MLiveData<Boolean> isPro = new MLiveData<>(false);

    public CameraPresenterImpl(CameraPresenter.View view, PreviousBitmapBuilder previousBitmapBuilder) {
        this.setView(view);
        this.previousBitmapBuilder = previousBitmapBuilder;

    }

    @Override
    public boolean isNotCapturing() {
        return isNotCapturing;
    }

    @Override
    public boolean isProjectCanPlay() {
        return isProjectCanPlay;
    }


    @Override
    public boolean isTimeLapseStarted() {
        return isTimeLapseStarted;
    }

    @Override
    public void setCapturingFlag(boolean isNotCapturing) {
        this.isNotCapturing = isNotCapturing;
    }

    @Override
    public File getCacheVideoFile(String dirPath) {
        // The first call returns tmp0.mp4 in dirPath, the next tmp1.mp4, and so on for the life of
        // this presenter.
        return new File(dirPath, String.format("tmp%s.mp4", tmpVideoNameId++));
    }

    @Override
    public void setAudioIsOn(Context context) {
        // Marks audio as on and reloads the offset saved for recordings with audio, since the two
        // modes keep separate offsets.
        isAudioOff = false;
        videoOffset = RecordingOffsetSharedPreferences.getRecordingOffset(context, true);
    }

    @Override
    public Boolean isPhotoProject() {
        return project.getType() == ProjectItemsType.PHOTO;
    }

    @Override
    public String getProjectName() {
        return project.getName();
    }

    @Override
    public Boolean isNew() {
        // A project with no items yet counts as new.
        return project.getItemCount() < 1;
    }

    @Override
    public long getVideoOffset() {
        // With no measured offset this falls back to a default: 600 * 0.5 = 300 ms with audio off,
        // and 600 ms with audio on.
        float offsetPart = isAudioOff ? 0.5f : 1f;
        return videoOffset <= 0 ? (int) (600. * offsetPart) : videoOffset;
    }

    @Override
    public long getProjectId() {
        return project.getId();
    }

    @Override
    public SessionType getProjectType() {

        // Returns null until initProjectData has loaded or created the project.
        if (project == null) {
            return null;
        }

        return project.getType() == ProjectItemsType.VIDEO ? SessionType.VIDEO : SessionType.PICTURE;
    }

    @Override
    public void initProjectData(Context context, Long projectId) {

        // Checks the store status off the main thread and sets isPro on the main thread; the
        // result also counts as pro when a referral trial is active.
        disposableInitProjectData = StoreManager.checkStoreIsUnlocked()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(storeStatus -> {

                    isPro.setValue(storeStatus != StoreStatus.LOCK || AppStore.getRefTrailActivated());

                    disposableInitProjectData.dispose();

                }, e -> disposableInitProjectData.dispose());


        // NEW_PROJECT selects creating a fresh project; any other id is loaded, and a failed load
        // falls back to creating a new one.
        if (projectId.equals(NEW_PROJECT)) {

            disposableNewProject = ProjectDao.createProject()
                    .subscribe(newproject -> {
                        project = newproject;
                        checkShowTutorial(context);

                        if (getView() != null) {
                            // A new project has no item type yet, so the view starts in picture
                            // mode and still lets the user pick photo or video.
                            getView().changeSessionType(SessionType.PICTURE);
                        }

                        disposableNewProject.dispose();

                    }, e -> disposableNewProject.dispose());

        } else {

            if (getView() != null) {
                getView().showProgressBar(true);
            }

            disposableNotNewProject = ProjectDao.getProjectById(projectId)
                    .subscribe(projectById -> {
                                project = projectById;

                                if (getView() != null) {

                                    // Once a project has a type, the view is locked to that type
                                    // and facing so new items match the existing ones.
                                    if (project.getType() != ProjectItemsType.NONE) {

                                        getView().hideItemsTypeSelection(project.getType() == ProjectItemsType.VIDEO);

                                        if (project.getType() == ProjectItemsType.VIDEO) {
                                            getView().changeSessionType(SessionType.VIDEO);
                                        } else {
                                            getView().changeSessionType(SessionType.PICTURE);
                                        }

                                        if (project.getCameraType() == CameraType.SELFIE) {
                                            getView().setFacing(Facing.FRONT);
                                        }

                                        // Builds the preview from the last stored item: photos go
                                        // through the photo builder with the project's
                                        // orientation, facing and saved crop, and videos through
                                        // buildVideoPreviousBitmap.
                                        disposableGetLastProjectItems = ProjectItemsDao
                                                .getLastProjectItems(projectId)
                                                .flatMap(item -> {

                                                    // Any emitted item means the project already holds
                                                    // content, which isEmptyItem reads.
                                                    projectIsEmpty = false;

                                                    //for photo
                                                    if (item.getType() == ProjectItemsType.PHOTO) {

                                                        return previousBitmapBuilder
                                                                .buildPhotoPreviousBitmap(item,
                                                                        item.getFilePath(),
                                                                        getView().getPreviousViewSize(),
                                                                        getView().getPictureSize(),
                                                                        OrientationType.getOrientationTypeDegree(project.getOrientationType()),
                                                                        project.getCameraType() == CameraType.SELFIE,
                                                                        item.getCropParamObj());

                                                    } else {

                                                        // buildVideoPreviousBitmap returns the current
                                                        // preview or null after starting its own async
                                                        // build, so this Single only emits when a preview
                                                        // already exists; otherwise the async build updates
                                                        // the view itself.
                                                        return Single.create((SingleOnSubscribe<Bitmap>) emitter -> {

                                                            Bitmap tmpPreviousBitmap = buildVideoPreviousBitmap(item.getFile());
                                                            if (tmpPreviousBitmap != null) {
                                                                emitter.onSuccess(tmpPreviousBitmap);
                                                            }

                                                        }).subscribeOn(AndroidSchedulers.mainThread());

                                                    }

                                                })
                                                .observeOn(AndroidSchedulers.mainThread())
                                                .subscribe(tmpBitmap -> {

                                                    tmpPreviousBitmap = tmpBitmap;
                                                    isProjectCanPlay = true;

                                                    if (getView() != null) {
                                                        getView().updatePreviousItem();
                                                    }

                                                    setProgressVisible(false);

                                                    disposableGetLastProjectItems.dispose();

                                                }, e -> {
                                                    setProgressVisible(false);
                                                    disposableGetLastProjectItems.dispose();
                                                });

                                    } else {

                                        setProgressVisible(false);

                                        if (getView() != null) {
                                            getView().changeSessionType(SessionType.PICTURE);
                                        }

                                    }

                                    // Runs for loaded projects of either kind, so the tutorial
                                    // state advances even when the project already has a type.
                                    checkShowTutorial(context);

                                }

                                disposableNotNewProject.dispose();

                            }, e -> {

                                // Loading the requested project failed, so a new empty project is
                                // created instead and the screen carries on with it.
                                disposableNewProject = ProjectDao.createProject()
                                        .subscribe(newproject -> {
                                            project = newproject;
                                            checkShowTutorial(context);

                                            disposableNewProject.dispose();

                                        }, e1 -> disposableNewProject.dispose());

                                setProgressVisible(false);

                                disposableNotNewProject.dispose();

                            }
                    );

        }

        // Reads the saved offset for the current audio mode; a value that is not positive makes
        // getVideoOffset use its default.
        videoOffset = RecordingOffsetSharedPreferences.getRecordingOffset(context, !isAudioOff);

        //create startVideo runnable
        startVideoRunnable = () -> {
            if (getView() != null) {
                getView().capture(false); //without photo
            }
        };

    }

    @Override
    public void checkShowTutorial(Context context) {

        if (context != null) {

            CameraTutorialStatus tmpStatus = CameraTutorialSharedPreferences.needShowCameraTutorial(context);

            // While the tutorial is REQUESTED the stored preference only replaces the state if it
            // says not to show, so a pending request is kept until it is shown.
            if (cameraTutorialStatus != CameraTutorialStatus.REQUESTED
                    || tmpStatus == CameraTutorialStatus.NEED_NOT_SHOW) {
                cameraTutorialStatus = tmpStatus;
            }

        } else if (project == null || project.getType() != ProjectItemsType.NONE) {
            cameraTutorialStatus = CameraTutorialStatus.NEED_NOT_SHOW;
        }


        // Trace from WAIT with preferences saying NEED_SHOW: the first call sets REQUESTED, and
        // the next call posts showTutorial after 700 ms and sets NEED_NOT_SHOW so it appears only
        // once.
        if (cameraTutorialStatus == CameraTutorialStatus.REQUESTED) {

            new Handler().postDelayed(() -> {
                if (getView() != null) {
                    getView().showTutorial();
                }
            }, 700);
            cameraTutorialStatus = CameraTutorialStatus.NEED_NOT_SHOW;

        } else if (cameraTutorialStatus == CameraTutorialStatus.WAIT
                || cameraTutorialStatus == CameraTutorialStatus.NEED_SHOW) {
            cameraTutorialStatus = CameraTutorialStatus.REQUESTED;
        }
    }

    @Override
    public void createNewPhotoItem(Context context, byte[] data, Facing activeFacing) {
        if (project != null) {
            // The first photo fixes the project as a photo project with the current facing and
            // orientation; the project must be saved before the item so the item belongs to a
            // typed project.
            if (project.getType() == ProjectItemsType.NONE) {

                project.setType(ProjectItemsType.PHOTO);
                project.setCameraType(activeFacing == Facing.BACK ? CameraType.BACK : CameraType.SELFIE);
                project.setOrientationType(orientation);

                disposableUpdateProject = ProjectDao.updateProject(project)
                        .subscribe(projectUpdated -> {

                            // Uses photoOrientationType, the orientation captured when the photo
                            // was requested, not the current one, since the device may have turned
                            // meanwhile.
                            createPhotoItem(context, data, photoOrientationType);

                            if (getView() != null) {
                                getView().updateCameraOrientation(0);
                            }

                            disposableUpdateProject.dispose();

                        }, e -> {
                            // Reverts the in-memory type so the next capture tries to save the
                            // project again.
                            project.setType(ProjectItemsType.NONE);
                            showMemoryError(context);
                            disposableUpdateProject.dispose();
                        });

            } else if (project.getType() == ProjectItemsType.PHOTO) {
                createPhotoItem(context, data, photoOrientationType);

            } else {
                //error item type
                new Throwable("Wrong item type!").printStackTrace();
            }
        }

    }

    private void setProgressVisible(boolean visible) {
        if (getView() != null) {
            getView().showProgressBar(visible);
        }
    }

    /**
     * Builds a preview from the captured bytes, saves an empty image item, then writes the image
     * data with a rotation between the capture orientation and the project orientation.
     */
    private void createPhotoItem(Context context, byte[] data, OrientationType previousOrientation) {
        isProjectCanPlay = false;
        projectIsEmpty = false;

        if (getView() == null) {
            return;
        }

        setProgressVisible(true);

        // Keeps the old preview so it can be restored if building or saving fails, or recycled if
        // the view is gone.
        Bitmap previousBitmap = tmpPreviousBitmap;

        disposableBuildPhotoPreviousBitmap = previousBitmapBuilder
                .buildPhotoPreviousBitmap(null, data,
                        getView().getPreviousViewSize(),
                        getView().getPictureSize(),
                        OrientationType.getOrientationTypeDegree(previousOrientation),
                        project.getCameraType() == CameraType.SELFIE, null)
                .flatMap(photoBitmap -> {
                    tmpPreviousBitmap = photoBitmap;
                    // The preview is replaced before the item is saved, so the error path below
                    // compares against the kept bitmap to undo it.
                    return ProjectItemsDao.INSTANCE.saveImageItem(project.getId());
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(item -> {

                    // Records the new id so closeActivity can report the range of items created on
                    // this screen.
                    setIds(item.getId());

                    LoadedDataEventBus.publish(item);

                    int rotation;

                    // Back and front cameras rotate in opposite directions. With a project degree
                    // of 90 and a capture degree of 0, the back camera gives |90-0-360| % 360 =
                    // 270 and the front gives |90-0+360| % 360 = 90. Equal degrees give 0 for
                    // both.
                    if (project.getCameraType() == CameraType.BACK) {

                        rotation = Math.abs(OrientationType.getOrientationTypeDegree(project.getOrientationType())
                                - OrientationType.getOrientationTypeDegree(previousOrientation) - 360) % 360;

                    } else {
                        rotation = Math.abs(OrientationType.getOrientationTypeDegree(project.getOrientationType())
                                - OrientationType.getOrientationTypeDegree(previousOrientation) + 360) % 360;
                    }

                    if (getView() != null) {
                        disposableSaveImageFileDate = ProjectItemsDao
                                .saveImageFileDate(context, item, data, getView().getPictureSize(), rotation)
                                .subscribe(updateItem -> {

                                    // Publishes the item again after its file data is written, so
                                    // listeners see the stored version.
                                    LoadedDataEventBus.publish(item);
                                    isProjectCanPlay = true;

                                    disposableSaveImageFileDate.dispose();

                                }, e -> {
                                    showMemoryError(context);
                                    disposableSaveImageFileDate.dispose();
                                });

                        if (getView() != null) {
                            getView().updatePreviousItem();
                        }

                        // In time-lapse mode each successful photo immediately requests the next
                        // one, looping until stopTimeLapse.
                        if (isTimeLapseStarted) {
                            takePhoto(); //timeLapse
                        }

                    } else {
                        // The view is gone, so the old preview is recycled and the just-saved
                        // empty item is deleted rather than left without image data.
                        clearPreview(previousBitmap);
                        ProjectItemsDao.removeProjectItemById(item.getId(), item.getProjectId()).subscribe();
                    }

                    setProgressVisible(false);
                    disposableBuildPhotoPreviousBitmap.dispose();

                }, e -> {
                    // Only recycles the new preview when it was already swapped in, then puts the
                    // old one back.
                    if (tmpPreviousBitmap != previousBitmap) {
                        clearPreview(tmpPreviousBitmap);
                        tmpPreviousBitmap = previousBitmap;
                    }
                    setProgressVisible(false);
                    disposableBuildPhotoPreviousBitmap.dispose();
                });

    }

    private void setIds(long id) {

        // -1 means no item yet, so only the first saved id becomes the minimum while every id
        // updates the maximum.
        if (minCreatedItemId == -1) {
            minCreatedItemId = id;
        }

        maxCreatedItemId = id;

    }

    /**
     * Falls back to a context toast when the view is detached, so the storage error is still
     * shown.
     */
    private void showMemoryError(Context context) {
        if (getView() != null) {
            getView().showToast(R.string.error_save_media_enough_memory, Toast.LENGTH_SHORT);
        } else {
            showToast(context, R.string.error_save_media_enough_memory, Toast.LENGTH_SHORT);
        }
    }

    private void clearPreview(Bitmap previousBitmap) {
        // Skips null and already recycled bitmaps, so calling this twice on the same bitmap does
        // nothing more.
        if (previousBitmap != null && !previousBitmap.isRecycled()) {
            previousBitmap.recycle();
        }
    }

    @Override
    public void createNewVideoItem(File videoFile, Context context, Facing activeFacing) {
        if (project != null) {
            // The first video fixes the project as a video project, with original audio and the
            // current facing and orientation.
            if (project.getType() == ProjectItemsType.NONE) {

                project.setType(ProjectItemsType.VIDEO);
                project.setAudio(ProjectAudio.getOriginal());
                project.setCameraType(activeFacing == Facing.BACK ? CameraType.BACK : CameraType.SELFIE);
                project.setOrientationType(orientation);

                disposableUpdateProjectAnother = ProjectDao.updateProject(project)
                        .subscribe(projectUpdated -> {
                            createVideoItem(videoFile, context, true);

                            if (getView() != null) {
                                int degree = OrientationType.getOrientationTypeDegree(projectUpdated.getOrientationType());
                                // 0 is sent as 360 so a valid rotation of zero degrees is not
                                // confused with 0, which getProjectOrientationDegree uses for an
                                // untyped project.
                                getView().updateCameraOrientation(degree != 0 ? degree : 360);
                            }

                            disposableUpdateProjectAnother.dispose();
                        }, e -> {
                            project.setType(ProjectItemsType.NONE);
                            showMemoryError(context);
                            disposableUpdateProjectAnother.dispose();
                        });

            } else if (project.getType() == ProjectItemsType.VIDEO) {
                createVideoItem(videoFile, context, true);

            } else {
                new Throwable("Wrong item type!").printStackTrace();
            }
        }
    }

    /**
     * Saves the recording as an item, builds and shows its preview, then writes its file data. If
     * the recording offset is still unknown, it first measures the video to derive that offset.
     */
    private void createVideoItem(File videoFile, Context context, final boolean createItem) {
        projectIsEmpty = false;
        isProjectCanPlay = false;

        if (createItem) {

            // One-element array lets the lambdas share the saved item with the doOnDispose
            // handler, which restarts storing for it.
            final ProjectItem[] projectItems = new ProjectItem[1];

            Single<ProjectItem> vItemSingle = ProjectItemsDao.saveVideoItem(project.getId(), videoFile.getPath())
                    .doOnSuccess(projectItem -> {

                        setIds(projectItem.getId());

                        projectItems[0] = projectItem;
                        LoadedDataEventBus.publish(projectItem);
                    })
                    .flatMap(projectItem -> Single.zip(
                            this.buildVideoPrevious(videoFile)
                                    .doOnSuccess(previewBitmap -> {
                                        Bitmap previousBitmap = tmpPreviousBitmap;

                                        // Copies the preview into a new bitmap held as the current
                                        // preview.
                                        tmpPreviousBitmap = Bitmap.createBitmap(previewBitmap);

                                        if (getView() != null) {

                                            getView().updatePreviousItem();
                                            getView().showProgressBar(false);

                                        } else {
                                            clearPreview(previousBitmap);
                                        }
                                    }).doOnError(e -> {

                                        if (getView() != null) {
                                            getView().unlockUi(500, true);
                                            getView().showProgressBar(false);
                                        }

                                    }),
                            Single.just(projectItem),
                            (bitmap, projectItem1) -> projectItem1))
                    .flatMap(projectItem -> ProjectItemsDao.saveVideoFileDate(context, projectItem, videoFile))
                    .doOnDispose(() -> {
                        startVideoCapturing.postDelayed(startVideoRunnable, 200);
                        restartVideoCompressing(context, projectItems[0], videoFile);
                    })
                    .doOnSuccess(LoadedDataEventBus::publish);


            Flowable<?> flowable;
            // A negative offset means none is known yet, so a measuring step runs before the save
            // chain, and Single.concat keeps them in that order.
            if (videoOffset < 0) {
                flowable = Single.concat(
                        Single.create(emitter -> {

                            // The shared media codec lock keeps the duration read from running
                            // alongside other code that takes the same lock.
                            Locks.mediaCodecLock.lock();
                            try {

                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                String str;
                                try {
                                    retriever.setDataSource(videoFile.getPath());
                                    str = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                } finally {
                                    retriever.release();
                                }
                                if (str != null && !str.isEmpty()) {
                                    long longVideoDuration = Long.parseLong(str);
                                    // The offset is the expected length minus the real one. With a
                                    // 2000 ms timer and the 300 ms default, a 2100 ms video gives
                                    // 2300 - 2100 = 200 ms, which is stored; a result of 0 or less
                                    // is not stored.
                                    videoOffset = (getTimerSetting().ms + getVideoOffset()) - longVideoDuration;
                                    if (videoOffset > 0) {
                                        RecordingOffsetSharedPreferences.setRecordingOffset(context, videoOffset, !isAudioOff);
                                    }

                                }

                            } finally {
                                Locks.mediaCodecLock.unlock();
                            }

                            emitter.onSuccess(videoOffset);
                        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()),
                        vItemSingle);

            } else {
                flowable = vItemSingle.toFlowable();
            }

            // Counted before subscribing; the error and completion handlers below decrement it.
            compressingProcessesCounter++;

            createVideoItems.add(flowable.subscribe(s -> {

                        //ok
                        isProjectCanPlay = true;

                    }, throwable -> {
                        //save memory errors
                        compressingProcessesCounter--;

                        if (throwable instanceof IOException) {
                            showMemoryError(context);
                        }

                    }, () -> {
                        compressingProcessesCounter--;
                        // The temporary recording is deleted only after the whole chain completes,
                        // since the item's file data is written from it.
                        videoFile.delete();
                    }
            ));

        } else {
            buildVideoPreviousBitmap(videoFile);
        }
    }

    /**
     * Retries writing a video item's file data after a delay of timer length plus offset plus 800
     * ms on the io scheduler. Disposing this retry schedules another one, so clearing
     * createVideoItems does not drop the item.
     */
    private void restartVideoCompressing(Context context, ProjectItem projectItem, File videoFile) {
        compressingProcessesCounter++;
        createVideoItems.add(ProjectItemsDao.saveVideoFileDate(context, projectItem, videoFile)
                .delaySubscription(getTimerSetting().ms + getVideoOffset() + 800, TimeUnit.MILLISECONDS, Schedulers.io())
                .doOnDispose(() -> restartVideoCompressing(context, projectItem, videoFile))
                .doOnSuccess(LoadedDataEventBus::publish)
                .subscribe(item -> {
                    //all ok
                    compressingProcessesCounter--;
                    // Removes the temporary recording once its data is stored.
                    videoFile.delete();

                }, throwable -> {
                    //memory error
                    compressingProcessesCounter--;

                    if (throwable instanceof IOException) {
                        showMemoryError(context);
                    }
                }));
    }

    @Override
    public boolean isEmptyItem() {
        // Empty only when there is no preview and no item was found or created.
        return tmpPreviousBitmap == null && projectIsEmpty;
    }

    @Override
    public boolean isStoreLock() {
        return !isPro.getValue();
    }

    @Override
    public Bitmap getPreviousBitmap() {
        return tmpPreviousBitmap;
    }

    /**
     * Returns the current preview when it exists and is not recycled. Otherwise, if a view is
     * attached, it starts an async build that later updates the view, and returns null.
     */
    private Bitmap buildVideoPreviousBitmap(File videoFile) {

        if (getView() != null && (tmpPreviousBitmap == null || tmpPreviousBitmap.isRecycled())) {

            getView().showProgressBar(true);

            disposableBuildPhotoPreviousBitmap = previousBitmapBuilder
                    .buildVideoPreviousBitmap(videoFile,
                            getView().getPreviousViewSize(),
                            OrientationType.getOrientationTypeDegree(project.getOrientationType()),
                            project.getCameraType() == CameraType.SELFIE)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(tmpBitmap -> {

                        // Copies the built frame into a new bitmap held as the current preview.
                        tmpPreviousBitmap = Bitmap.createBitmap(tmpBitmap);

                        if (getView() != null) {

                            getView().updatePreviousItem();
                            getView().showProgressBar(false);

                        }

                        disposableBuildPhotoPreviousBitmap.dispose();

                    }, e -> {

                        if (getView() != null) {
                            getView().unlockUi(500, true);
                            getView().showProgressBar(false);
                        }

                        disposableBuildPhotoPreviousBitmap.dispose();

                    });
            return null;
        }

        return tmpPreviousBitmap;
    }

    /**
     * Shows the progress bar, then returns a preview build that the caller subscribes to; results
     * are delivered on the main thread.
     */
    private Single<Bitmap> buildVideoPrevious(File videoFile) {

        if (getView() != null) {
            getView().showProgressBar(true);
        }

        return previousBitmapBuilder
                .buildVideoPreviousBitmap(videoFile,
                        getView().getPreviousViewSize(),
                        OrientationType.getOrientationTypeDegree(project.getOrientationType()),
                        project.getCameraType() == CameraType.SELFIE)
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void closeActivity() {

        int resultCode = Activity.RESULT_CANCELED;
        Bundle data = null;

        // RESULT_OK with the created id range only when at least one item was saved; otherwise the
        // caller gets RESULT_CANCELED with no data.
        if (!(minCreatedItemId == -1 || maxCreatedItemId == -1)) {

            resultCode = Activity.RESULT_OK;
            data = new Bundle();
            data.putLong("BaseActivityProjectItemMinId", minCreatedItemId);
            data.putLong("BaseActivityProjectItemMaxId", maxCreatedItemId);
        }

        if (getView() != null) {
            getView().closeActivityForResult(resultCode, data);
        }
    }

    @Override
    public TimerType getTimerSetting() {
        return timerType;
    }

    @Override
    public void setTimerSetting(TimerType timerType) {
        CameraPresenterImpl.timerType = timerType;
    }

    @Override
    public void take(SessionType activeSessionType) {
        if (activeSessionType == SessionType.PICTURE) {
            takePhoto();
        } else {
            takeVideo();
        }
    }

    /**
     * Captures the orientation at request time so the photo is later rotated for this moment, even
     * if a timer delays the shot.
     */
    private void takePhoto() {
        photoOrientationType = orientation;

        if (getView() != null) {
            // Ends any running countdown without a photo before deciding to shoot now or start a
            // new timer.
            stopTimer(false);
            if (getTimerSetting() == TimerType.OFF) {
                getView().capture(true);
            } else {
                startPhotoTimer();
            }

        } else {
            isNotCapturing = true;
        }
    }

    private void takeVideo() {
        if (getView() != null) {
            // With no video items being stored, a new recording starts at once. Otherwise the
            // counter is reset and the save chains are cleared, and their doOnDispose handlers
            // post the next recording and retry storing.
            if (compressingProcessesCounter == 0) { //if no items compressing
                getView().capture(false);
            } else {
                compressingProcessesCounter = 0; //reset;
                createVideoItems.clear();
            }

        } else {
            isNotCapturing = true;
        }
    }

    /**
     * Counts down from the timer length in whole seconds and takes the photo when the countdown
     * passes zero.
     */
    private void startPhotoTimer() { //photoCapturing

        if (getView() != null) {

            takePhoto = true;

            getView().setPhotoTimerVisibility(android.view.View.VISIBLE);
            getView().setPhotoTimerText(String.valueOf(getTimerSetting().ms / 1000));

            // For a 3000 ms timer the text starts at 3, then ticks 2, 1 and 0 at indexes 0 to 2.
            // Index 3 gives -1, which calls stopTimer(true) so doFinally takes the photo.
            timerDisposable = Observable.interval(TIMER_UPDATE_PHOTO_INTERVAL_S, TimeUnit.SECONDS)
                    .map(index -> {
                        final long timeLeft = (getTimerSetting().ms / 1000 - index - 1);

                        if (timeLeft < 0) {
                            stopTimer(true);

                            return String.valueOf(0);
                        }

                        return String.valueOf(timeLeft);
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> {
                        if (getView() != null) {
                            if (takePhoto) {
                                getView().capture(true); //with photo taking
                            } else if (!isNotCapturing) {
                                getView().unlockUi(100, true);
                            } else {
                                getView().setPhotoTimerVisibility(android.view.View.GONE);
                            }
                        }

                        takePhoto = false;
                    })
                    .subscribe(
                            seconds -> {

                                if (getView() != null) {
                                    getView().setPhotoTimerText(seconds);
                                }
                            }
                    );

            // Locks the UI during the countdown if a capture is in progress.
            if (!isNotCapturing && getView() != null) {
                getView().unlockUi(100, false);
            }
        }
    }

    private void stopTimer(boolean photoFlag) {
        // The flag is set before disposing so the timer's doFinally sees whether to take the
        // photo.
        takePhoto = photoFlag;
        if (timerDisposable != null) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
    }

    @Override
    public void checkOrientation(int orientation) {

        final OrientationType tmpOrientationType = this.orientation;
        final int tmpAngle = this.angle;

        // Maps sensor degrees to four buckets: 315 to 44 portrait normal (angle 0 or 360), 225 to
        // 314 landscape normal (270), 135 to 224 portrait inverted (180), and 45 to 134 landscape
        // inverted (90).
        if (orientation >= 315 || orientation < 45) {

            if (tmpOrientationType != OrientationType.ORIENTATION_PORTRAIT_NORMAL) {
                this.orientation = OrientationType.ORIENTATION_PORTRAIT_NORMAL;

                // Going from 270 back to portrait uses 360, so the step is 90 degrees instead of
                // 270 and the rotation turns the short way.
                if (this.angle == 270) { //reset for right direction
                    this.angle = 360;
                } else {
                    this.angle = 0;
                }
            }

        } else if (orientation >= 225) {

            if (tmpOrientationType != OrientationType.ORIENTATION_LANDSCAPE_NORMAL) {
                this.orientation = OrientationType.ORIENTATION_LANDSCAPE_NORMAL;
                this.angle = 270;
            }

        } else if (orientation >= 135) {

            if (tmpOrientationType != OrientationType.ORIENTATION_PORTRAIT_INVERTED) {
                this.orientation = OrientationType.ORIENTATION_PORTRAIT_INVERTED;
                this.angle = 180;
            }

        } else {

            if (tmpOrientationType != OrientationType.ORIENTATION_LANDSCAPE_INVERTED) {
                this.orientation = OrientationType.ORIENTATION_LANDSCAPE_INVERTED;
                this.angle = 90;
            }
        }

        if ((tmpOrientationType != this.orientation)) {

            // The delta is cut to the shorter way round. From portrait (0) to landscape normal
            // (270), |0-270| = 270 becomes 90, which stays positive, so waitAngle grows by 90.
            int delta = Math.abs(tmpAngle - angle) % (360);

            if (delta > 180) { //shortest direction
                delta = 360 - delta;
            }

            // Every other change is negated. From 270 back to 360 the delta 90 becomes -90,
            // undoing the earlier +90; from 0 to landscape inverted (90) it is also -90.
            if (!((tmpAngle == 0 && this.angle == 270)
                    || (tmpAngle != 0 && tmpAngle > this.angle))) {
                delta = -delta; //inverting direction
            }

            waitAngle += delta;

            if (getView() != null) {
                getView().rotateImages();
            }

            // 360 is only needed to compute the step above, so the angle is stored as 0
            // afterwards.
            if (this.angle == 360) {
                this.angle = 0;
            }

        }

    }

    @Override
    public int getAngle() {

        // While images are rotating the view gets 0, so it does not apply waitAngle twice.
        if (isRotating) {
            return 0;
        } else {
            return waitAngle;
        }

    }

    @Override
    public void setDefaultGrid(GridType gridType, GridCustomType gridCustomType) {

        // OFF values are skipped, leaving the view's current grid as it is.
        if (gridType != GridType.OFF) {
            onGridSelected(gridType);
        }

        if (gridCustomType != GridCustomType.CUSTOM_OFF) {
            onGridCustomSelected(gridCustomType);
        }

    }

    @Override
    public void onGridSelected(GridType gridType) {
        // SMALL maps to a 2x2 grid, NORMAL to 3x3, and anything else turns the grid off.
        Grid tmpGridType = gridType == GridType.SMALL ? Grid.DRAW_2X2 :
                gridType == GridType.NORMAL ? Grid.DRAW_3X3 : Grid.OFF;

        if (getView() != null) {
            getView().setGrid(tmpGridType);
        }
    }

    @Override
    public void onGridCustomSelected(GridCustomType gridCustomType) {
        if (getView() != null) {
            // CUSTOM_POINTER turns on both the custom grid and its point, and CUSTOM turns on only
            // the grid.
            getView().setCustomGridPointState(
                    gridCustomType == GridCustomType.CUSTOM_POINTER
            );

            getView().setCustomGridState(
                    gridCustomType == GridCustomType.CUSTOM
                            || gridCustomType == GridCustomType.CUSTOM_POINTER
            );
        }

    }

    @Override
    public void setIsRotating(boolean rotate) {
        if (rotate) {
            // Clearing the accumulated angle when rotation starts means later orientation changes
            // count from the new position.
            waitAngle = 0; //view keep right direction
        }
        isRotating = rotate;
    }

    @Override
    public int getProjectOrientationDegree() {

        // 0 means the project has no type yet, while a real zero-degree orientation is sent as 360
        // to keep the two apart.
        if (project != null && project.getType() != ProjectItemsType.NONE) {

            int degree = OrientationType.getOrientationTypeDegree(project.getOrientationType());
            return degree == 0 ? 360 : degree;

        } else {
            return 0;
        }

    }

    @Override
    public void startTimeLapse() {
        // Set before the first photo, so each successful photo in createPhotoItem triggers the
        // next.
        isTimeLapseStarted = true;
        takePhoto();
    }

    @Override
    public void stopTimeLapse() {
        isTimeLapseStarted = false;
        // Clears the time-lapse flag and ends any countdown without taking a photo.
        stopTimer(false);
    }

    @Override
    public void onDestroy() {
        // Stops the countdown without a photo and recycles the preview before the base presenter
        // tears down.
        stopTimer(false);
        clearPreview(tmpPreviousBitmap);
        super.onDestroy();
    }



}
