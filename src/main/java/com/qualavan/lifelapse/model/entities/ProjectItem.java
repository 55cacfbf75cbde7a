package com.qualavan.lifelapse.model.entities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.qualavan.lifelapse.model.store.db.dao.ProjectItemsDao;
import com.qualavan.lifelapse.model.store.db.dao.RealmHelp;
import com.qualavan.lifelapse.tools.heavy_tools.BitmapTools;
import com.qualavan.lifelapse.tools.heavy_tools.DateAndTimeUtils;
import com.qualavan.lifelapse.tools.heavy_tools.ImageUtils;
import com.qualavan.lifelapse.tools.heavy_tools.VideoUtils;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.com_qualavan_lifelapse_model_entities_ProjectItemRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

/**
 * Database entity for a project item and its association with the project.
 * Holds the id, the project id, the creation time, the path in the file system,
 * the type (photo or video), the crop settings and the import flag.
 */
public class ProjectItem extends RealmObject implements Parcelable,
        com_qualavan_lifelapse_model_entities_ProjectItemRealmProxyInterface {

    /**
     * Queries filter on this column name, so it must stay equal to the projectId field name.
     */
    public static final String DB_COLUMN_ITEM_PROJECT_ID = "projectId";

    /**
     * Rebuilds items through the Parcel constructor, which reads fields in the order writeToParcel
     * writes them.
     */
    public static final Creator<ProjectItem> CREATOR = new Creator<ProjectItem>() {
        @Override
        public ProjectItem createFromParcel(Parcel in) {
            return new ProjectItem(in);
        }

        @Override
        public ProjectItem[] newArray(int size) {
            return new ProjectItem[size];
        }
    };

    /**
     * The item id
     */
    @PrimaryKey
    private long id;
    /**
     * The id project to which the item belongs
     */
    private long projectId;
    /**
     * Date of item creation
     */
    private Date createAt;
    /**
     * Path to the file in the file system
     */
    private String filePath;
    /**
     * Type photo or video
     */
    private int type;
    /**
     * JSON string with crop settings
     */
    private String cropParam;
    /**
     * Flag marking an imported item
     */
    private boolean isImport;

    /**
     * Cached file of the item
     */
    @Ignore
    private File file;
    /**
     * The time-lapse image
     */
    @Ignore
    private Bitmap image;
    /**
     * Time-lapse image preview
     */
    @Ignore
    private Bitmap preview;
    /**
     * Picture cropped according to the coordinates of the crop area
     */
    @Ignore
    private Bitmap croppedImage;

    /**
     * Realm needs this no-argument constructor. Defaults are set only after a proxy gets its
     * context, so the setters act on the right storage.
     */
    public ProjectItem() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // An empty string, not null, means no path and no crop. setFilePath also drops any cached
        // File.
        setFilePath("");
        setCropParam("");
        setIsImport(false);
        this.file = null;
        this.image = null;
        this.preview = null;
        this.croppedImage = null;
    }

    /**
     * Constructor video or photo
     *
     * @param projectId which project is attached
     * @param filePath  time-lapse file path
     */
    public ProjectItem(long projectId, String filePath) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setFilePath("");
        setCropParam("");
        setIsImport(false);
        this.file = null;
        this.image = null;
        this.preview = null;
        this.croppedImage = null;
        setProjectId(projectId);
        // The id is the current maximum id of this class plus one. For example, a maximum of 41
        // gives 42.
        setId(RealmHelp.getCurMaxId(this.getClass()) + 1);
        setCreateAt(Calendar.getInstance().getTime());
        setFilePath(filePath);
        // The stored type is the ordinal of VIDEO, which is 2.
        realmSet$type(ProjectItemsType.getProjectItemsTypeId(ProjectItemsType.VIDEO.name()));
    }

    /**
     * Constructor for creating a photo
     *
     * @param projectId which project is attached
     * @param isImport  is imported
     */
    public ProjectItem(long projectId, boolean isImport) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setFilePath("");
        setCropParam("");
        // This is the default. The real import flag is applied after the type is set.
        setIsImport(false);
        this.file = null;
        this.image = null;
        this.preview = null;
        this.croppedImage = null;
        setProjectId(projectId);
        setId(RealmHelp.getCurMaxId(this.getClass()) + 1);
        setCreateAt(Calendar.getInstance().getTime());
        // The stored type is the ordinal of PHOTO, which is 1.
        realmSet$type(ProjectItemsType.getProjectItemsTypeId(ProjectItemsType.PHOTO.name()));
        setIsImport(isImport);
    }

    /**
     * Implementation of the Parcelable plug in constructor
     * The order of the fields must match the parcel reading
     *
     * @param in parcel to read from
     */
    protected ProjectItem(Parcel in) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setFilePath("");
        setCropParam("");
        setIsImport(false);
        this.file = null;
        this.image = null;
        this.preview = null;
        this.croppedImage = null;
        // The read order is id, projectId, date string, path, type, crop string, import byte. It
        // must match writeToParcel exactly.
        setId(in.readLong());
        setProjectId(in.readLong());
        // The date arrives as Date.toString() text, so milliseconds are not carried across.
        setCreateAt(DateAndTimeUtils.getCalendarDateFromString(in.readString()));
        setFilePath(in.readString());
        realmSet$type(in.readInt());
        setCropParam(in.readString());
        // The boolean travels as one byte, where any non-zero value means true.
        setIsImport(in.readByte() != 0);
    }

    /**
     * The implementation of the Parcelable plug-in
     * The order of the fields must coincide with their reading from the parcel
     *
     * @param dest  the parcel that the object is written to
     * @param flags flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getId());
        dest.writeLong(getProjectId());
        // createAt must be set before parcelling, because a null date throws here.
        dest.writeString(getCreateAt().toString());
        dest.writeString(getFilePath());
        dest.writeInt(realmGet$type());
        dest.writeString(getCropParam());
        // This is written as 1 or 0 to match the byte read in the Parcel constructor.
        dest.writeByte((byte) (isImport() ? 1 : 0));
    }

    /**
     * Getter for returning id of item
     *
     * @return id of item
     */
    public long getId() {
        return realmGet$id();
    }

    /**
     * Setter id of item
     *
     * @param id id of item
     */
    public void setId(long id) {
        realmSet$id(id);
    }

    /**
     * Getter for getting the associated project
     *
     * @return id of project
     */
    public long getProjectId() {
        return realmGet$projectId();
    }

    /**
     * Setter for the associated project
     *
     * @param projectId the id of the project to which the item is associated
     */
    public void setProjectId(long projectId) {
        realmSet$projectId(projectId);
    }

    /**
     * Getter for receiving the item creation date
     *
     * @return a date
     */
    public Date getCreateAt() {
        return realmGet$createAt();
    }

    /**
     * Setter to set the item creation date
     *
     * @param createAt item creation date
     */
    public void setCreateAt(Date createAt) {
        realmSet$createAt(createAt);
    }

    /**
     * Getter to get the path to the item in the file system
     *
     * @return file path
     */
    public String getFilePath() {
        return realmGet$filePath();
    }

    /**
     * Setter to set the path to the item in the file system
     *
     * @param filePath file path
     */
    public void setFilePath(String filePath) {
        // Changing the path drops the cached File, so the next getFile() rebuilds it from the new
        // path.
        file = null;
        realmSet$filePath(filePath);
    }

    /**
     * Getter for getting the item type photo or video
     *
     * @return type DB enum return project type
     */
    public ProjectItemsType getType() {
        // The stored int is an ordinal index. A value outside the enum range throws
        // ArrayIndexOutOfBoundsException.
        return ProjectItemsType.getProjectItemsType(realmGet$type());
    }

    /**
     * Setter for setting the item type photo or video
     *
     * @param type element photo or video
     */
    public void setType(ProjectItemsType type) {
        realmSet$type(ProjectItemsType.getProjectItemsTypeId(type.name()));
    }

    /**
     * Getter to get photo or video time-lapse image
     *
     * @param create need create image
     * @param res    arguments to the parameter indicate the maximum size of the picture if the parameter is not set, the size is corresponding to the real size of the image
     * @return time lapse image
     */
    public Bitmap getImage(boolean create, Integer... res) {
        // The bitmap is only built when create is true. Otherwise the cached bitmap is returned,
        // which may be null. A recycled bitmap is rebuilt.
        if (create) {
            if (image == null || image.isRecycled()) {
                createImage(res);
            }
        }
        return image;
    }

    /**
     * Getter to get the width and height of the item uncropped image
     *
     * @return array of length 2: width, height
     */
    public int[] getImageWidthAndHeight() {
        return BitmapTools.getBitmapWidthAndHeight(getFilePath());
    }

    /**
     * Getter to get cropped screenshot
     *
     * @param width  of the crop area
     * @param height of the crop area
     * @param create need to create a cropped bitmap?
     * @return time lapse image cropped
     */
    public Bitmap getCroppedImage(boolean create, int width, int height) {
        // A null or empty crop string means no crop, so the plain image is returned at the
        // requested size.
        if (getCropParam() != null && !getCropParam().isEmpty()) {
            if (create) {
                if (croppedImage == null || croppedImage.isRecycled()) {
                    // The image is decoded at full size (-1, -1 means no downscale), so the crop
                    // coordinates apply to the original pixels.
                    getImage(true, -1, -1);
                    if (image != null) {
                        CropParameters cropParameters = getCropParamObj();
                        try {
                            croppedImage = BitmapTools.getCroppedBitmap(image, cropParameters);
                        } catch (IllegalArgumentException e) {
                            setCropParam("");
                            ProjectItemsDao.INSTANCE.updateItem(this).subscribe();
                            return image;
                        }
                        // If either dimension is -1, the cropped bitmap keeps its own size.
                        if (width != -1 && height != -1) {
                            croppedImage = ThumbnailUtils.extractThumbnail(croppedImage, width, height);
                        }
                    }
                }
            }
            // When create is false this is only the cached value, which may be null.
            return croppedImage;
        } else {
            return getImage(create, width, height);
        }
    }

    public void setCroppedImage(Bitmap cropBitmap) {
        croppedImage = cropBitmap;
    }

    /**
     * Getter to get the width and height of the cropped screenshot
     *
     * @return array of length 2: width, height
     */
    public int[] getCroppedImageWidthAndHeight() {
        // With no crop the size is read from the file. Otherwise it is the preview size stored in
        // the crop parameters.
        if (getCropParam() == null || getCropParam().isEmpty()) {
            return BitmapTools.getBitmapWidthAndHeight(getFilePath());
        } else {
            CropParameters cropParameters = getCropParamObj();
            return new int[]{
                    cropParameters.getPreviewWidth(),
                    cropParameters.getPreviewHeight()
            };
        }
    }

    /**
     * Getter to get a file from the file system
     * A missing or empty file removes the item from the database
     *
     * @return item file
     */
    public File getFile() {
        // The File is cached. A missing or zero-length file starts removal of this record, but the
        // File is still returned and cached, so the check runs once per cache.
        if (file == null) {
            this.file = new File(getFilePath());
            if (!file.exists() || file.length() == 0) {
                // Subscribing starts the removal without handling its result.
                ProjectItemsDao.INSTANCE.removeProjectItemById(getId(), getProjectId()).subscribe();
            }
        }
        return file;
    }

    /**
     * Setter of the file
     *
     * @param file item file
     */
    public void setFile(File file) {
        this.file = file;
    }

    /**
     * Getter for getting the preview of the time-lapse item
     *
     * @param create     need create image
     * @param sizeRatio  image scaling rate
     * @param neededSize the maximum size of the picture
     * @param loadInRAM  load the image file into memory
     * @return the preview of the time-lapse image
     */
    public Bitmap getPreview(boolean create, int sizeRatio, int neededSize, boolean loadInRAM) {
        if (create) {
            if (preview == null || preview.isRecycled()) {
                createPreview(sizeRatio, neededSize, loadInRAM);
            }
        }
        return preview;
    }

    /**
     * Setter for setting the preview image of the time-lapse item
     *
     * @param preview time-lapse image preview
     */
    public void setPreview(Bitmap preview) {
        this.preview = preview;
    }

    /**
     * Creating a preview image of the time-lapse item
     *
     * @param sizeRatio  image scaling rate
     * @param neededSize the maximum size of the picture
     * @param loadInRAM  load the image file into memory
     */
    private void createPreview(int sizeRatio, int neededSize, boolean loadInRAM) {
        // getFile() here may, as a side effect, remove this item from the database when the file
        // is missing or empty.
        if (getFilePath() != null && !getFilePath().isEmpty() && getFile() != null && getFile().exists()) {
            ProjectItemsType itemsType = getType();
            if (itemsType == ProjectItemsType.PHOTO) {
                // For photos, the full image is decoded first and then scaled down into the
                // preview.
                createImage();
                if (image != null) {
                    preview = ImageUtils.createImagePreview(image, sizeRatio, neededSize);
                    // The full image is recycled only when the preview is a separate bitmap.
                    // Recycling a shared one would also invalidate the preview.
                    if (preview != image) {
                        image.recycle();
                        image = null;
                    }
                }
            } else if (itemsType == ProjectItemsType.VIDEO) {
                // Video previews are built from the file path and do not use the image field.
                preview = VideoUtils.createVideoPreview(getFilePath(), loadInRAM, sizeRatio, neededSize);
            }
        }
    }

    /**
     * Creates the time-lapse image
     *
     * @param needSize the maximum size of the picture if the parameter is not set, the size is corresponding to the real size of the image
     */
    private void createImage(Integer... needSize) {
        // decodeFile returns null when the file cannot be decoded.
        image = BitmapFactory.decodeFile(getFilePath());
        // The bitmap is resized only when exactly two sizes are given and neither is -1. For
        // example, getImage(true) with no sizes keeps full size.
        if (needSize != null && needSize.length == 2 && needSize[0] != -1 && needSize[1] != -1) {
            image = ThumbnailUtils.extractThumbnail(image, needSize[0], needSize[1]);
        }
        // The record is removed only if decoding failed and the file does not exist. An existing
        // but undecodable file keeps its record.
        if (image == null && !new File(getFilePath()).exists()) {
            ProjectItemsDao.INSTANCE.removeProjectItemById(getId(), getProjectId()).subscribe();
        }
    }

    /**
     * Getter for getting the cropped area of the item in the screenshots
     *
     * @return CropParameters object
     */
    public CropParameters getCropParamObj() {
        // Gson returns null for an empty string, so callers check that cropParam is non-empty
        // first.
        return new Gson().fromJson(getCropParam(), CropParameters.class);
    }

    /**
     * Setter to record selected cropping parameters on the screenshot
     * If the cropping parameters are not set, we save to the database ""
     *
     * @param cropParameters object cropping parameters
     */
    public void setCropParamObj(CropParameters cropParameters) {
        // null is stored as "" so that the emptiness checks elsewhere treat it as no crop.
        if (cropParameters == null) {
            setCropParam("");
        } else {
            Gson gson = new Gson();
            setCropParam(gson.toJson(cropParameters));
        }
    }

    /**
     * Getter for getting the crop settings string
     *
     * @return string cropping parameters
     */
    public String getCropParam() {
        return realmGet$cropParam();
    }

    /**
     * Setter for crop settings
     *
     * @param cropParam string with cropping parameters
     */
    public void setCropParam(String cropParam) {
        realmSet$cropParam(cropParam);
    }

    /**
     * Getter to retrieve an imported item flag
     *
     * @return true if the item is from import and otherwise false
     */
    public boolean isImport() {
        return realmGet$isImport();
    }

    /**
     * Setter, setting the import flag
     *
     * @param anImport true if the item is from import and otherwise false
     */
    public void setIsImport(boolean anImport) {
        realmSet$isImport(anImport);
    }

    /**
     * External method to clear the item from the image
     */
    public void clear() {
        // All bitmaps held here are recycled, including any passed in through the setters. Bitmaps
        // handed out earlier are unusable afterwards.
        file = null;
        if (image != null) {
            image.recycle();
            image = null;
        }
        if (preview != null) {
            preview.recycle();
            preview = null;
        }
        if (croppedImage != null) {
            croppedImage.recycle();
            croppedImage = null;
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Two items are equal when both id and projectId match. Other types fall back to the
        // superclass comparison.
        if (obj instanceof ProjectItem) {
            return ((ProjectItem) obj).getId() == getId()
                    && ((ProjectItem) obj).getProjectId() == getProjectId();
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        long itemId = getId();
        long itemProjectId = getProjectId();
        return 31 * (int) (itemId ^ (itemId >>> 32)) + (int) (itemProjectId ^ (itemProjectId >>> 32));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public Date realmGet$createAt() {
        return createAt;
    }

    @Override
    public String realmGet$cropParam() {
        return cropParam;
    }

    @Override
    public String realmGet$filePath() {
        return filePath;
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public boolean realmGet$isImport() {
        return isImport;
    }

    @Override
    public long realmGet$projectId() {
        return projectId;
    }

    @Override
    public int realmGet$type() {
        return type;
    }

    @Override
    public void realmSet$createAt(Date createAt) {
        this.createAt = createAt;
    }

    @Override
    public void realmSet$cropParam(String cropParam) {
        this.cropParam = cropParam;
    }

    @Override
    public void realmSet$filePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$isImport(boolean isImport) {
        this.isImport = isImport;
    }

    @Override
    public void realmSet$projectId(long projectId) {
        this.projectId = projectId;
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }
}
