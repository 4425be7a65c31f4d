/*
 * Loads a per-event JSON playback script from the gdx cache directory and turns its entries into
 * drawable Spine skeletons, 3D models and sounds. readConfig picks the file from the event id and
 * content numbers, parses its public fields with Gson, sets baseDir and rejects the result if any
 * listed requirement file is absent. Each Content must then get initLogic, which loads its assets
 * and creates its instance lists, before render, runAction or hit are called. runAction maps
 * ActionCell types onto show, animation and audio calls. render draws every live instance, placing
 * it from the shared NativeTracking box values, and drops instances whose end listener has marked
 * them removed.
 */
package cn.hz.ycqy.wonderlens.bean;

import android.content.Context;
import android.text.TextUtils;

import cn.hz.ycqy.wonderlens.detection.ModelPose;
import cn.hz.ycqy.wonderlens.detection.NativeTracking;
import cn.hz.ycqy.wonderlens.util.FileUtil;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.loader.G3dModelLoader;
import com.badlogic.gdx.graphics.g3d.utils.AnimationController;
import com.badlogic.gdx.graphics.g3d.utils.TextureProvider;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.BaseJsonReader;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.UBJsonReader;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GdxPlayConfig {

    /**
     * Example: event 3 with contents [5, 2] sorts to [2, 5] and gives "event_3/config_2_5.json"; a
     * null or empty list gives "event_3/config.json".
     */
    public static final String FORMAT_CONFIG = "event_%1$d/config%2$s.json";

    /**
     * Matched against ActionCell.type in Content.runAction; "exit" has no case there, so runAction
     * returns false for it and the caller must handle it.
     */
    public static final String ACTION_TYPE_START_SHOW = "start_show";
    public static final String ACTION_TYPE_STOP_SHOW = "stop_show";
    public static final String ACTION_TYPE_START_ANIMATION = "start_animation";
    public static final String ACTION_TYPE_NEW_ANIMATION = "new_animation";
    public static final String ACTION_TYPE_START_AUDIO = "start_audio";
    public static final String ACTION_TYPE_EXIT = "exit";

    /**
     * Content.type selects which assets initLogic loads and which of the render, action and hit
     * branches run.
     */
    public static final String CONTENT_TYPE_AUDIO = "audio";
    public static final String CONTENT_TYPE_SPINE = "spine";
    public static final String CONTENT_TYPE_MODEL = "model";

    public static final String CLICK_TYPE_MODEL = "model";
    public static final String CLICK_TYPE_FULL_SCREEN = "fullscreen";

    /**
     * Only "tracking" is tested, and only when an instance is placed for the first time; any other
     * value uses the default point.
     */
    public static final String POSITION_TYPE_TRACKING = "tracking";
    public static final String POSITION_TYPE_FIX = "fix";

    /**
     * Only "remove" is checked; every other value, "keep" included, leaves the instance in place
     * after its animation ends.
     */
    public static final String ANIMATION_END_STATUS_REMOVE = "remove";
    public static final String ANIMATION_END_STATUS_KEEP = "keep";

    /**
     * One provider shared by all models: it loads each texture from an absolute path without
     * mipmaps, uses linear filtering both ways and repeats on both axes.
     */
    private static final TextureProvider textureProvider = new TextureProvider() {
        @Override
        public Texture load(String fileName) {
            Texture texture = new Texture(Gdx.files.absolute(fileName), false);
            texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
            texture.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
            return texture;
        }
    };

    /**
     * Returns null when the file is absent, Gson yields null, reading fails with an IOException,
     * or a requirement file is missing. The caller's contents list is sorted in place.
     */
    public static GdxPlayConfig readConfig(Context context, int eventId, List<Integer> contents) {
        GdxPlayConfig gdxPlayConfig = null;
        // Sorting makes the file name depend only on which content numbers are given, not on their
        // order.
        if (contents != null) {
            Collections.sort(contents);
        }
        String gdxCacheDir = FileUtil.getGdxCacheDir(context);
        String configFileName;
        if (contents == null || contents.size() == 0) {
            configFileName = String.format(FORMAT_CONFIG, eventId, "");
        } else {
            StringBuilder b = new StringBuilder();
            for (int i = 0, length = contents.size(); i < length; i++) {
                b.append("_").append(contents.get(i));
            }
            configFileName = String.format(FORMAT_CONFIG, eventId, b.toString());
        }
        System.out.println("path-------------->" + configFileName);
        File configFile = new File(gdxCacheDir, configFileName);
        if (configFile != null && configFile.exists()) {
            // The whole file is copied into memory in 2048-byte chunks before parsing, and
            // try-with-resources closes the stream on every path.
            try (FileInputStream in = new FileInputStream(configFile)) {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] buffer = new byte[2048];
                int read;
                while ((read = in.read(buffer, 0, buffer.length)) != -1) {
                    output.write(buffer, 0, read);
                }
                // The bytes are decoded with the platform default charset. Private fields are
                // excluded, so Gson fills only the public JSON fields and never touches Content's
                // runtime state such as loaded assets or instance lists.
                gdxPlayConfig = new GsonBuilder().excludeFieldsWithModifiers(java.lang.reflect.Modifier.PRIVATE).create().fromJson(new String(output.toByteArray()), GdxPlayConfig.class);
                if (gdxPlayConfig == null) {
                    return null;
                }
                // Any baseDir value in the JSON is overwritten; initLogic resolves every asset
                // path relative to the directory passed to it.
                gdxPlayConfig.baseDir = gdxCacheDir;
                if(!gdxPlayConfig.checkRequirement(context)){
                    gdxPlayConfig = null;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return gdxPlayConfig;
    }

    public Config config;
    public List<Action> actions;
    public List<Content> contents;
    public List<String> requirement;
    public String baseDir;

    public class Config {
        public int event;
        public int duration;
        public boolean tracking;
        public boolean record;
        public int init_action;
    }

    /**
     * A numbered group of action cells.
     */
    public class Action {
        public int number;
        public List<ActionCell> action;

        /**
         * Equal to another Action with the same number, or to an Integer holding that number.
         * Integer.equals never returns true for an Action, so the Integer match holds only when
         * the Action is the receiver.
         */
        @Override
        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof Action) {
                    return number == ((Action) o).number;
                }
                if (o instanceof Integer) {
                    return number == (Integer) o;
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            // Built from "Action_" plus the number, so two Actions that are equal by number also
            // share a hash.
            return (getClass().getSimpleName() + "_" + number).hashCode();
        }
    }

    public class ActionCell {
        public String type;
        public List<Integer> content;
        public boolean loop;
        public String end_status;
        public List<String> animation_name;

        /**
         * Picks a uniformly random element. Math.random is in [0, 1), so the index stays below
         * size; for example, with 3 entries, 0.7 gives 2.1 and floors to 2. An empty list throws.
         */
        public int getContent() {
            return content.get((int) Math.floor(Math.random() * content.size()));
        }

        /**
         * Same random pick as getContent, applied to animation names; each call can return a
         * different name.
         */
        public String getAnimationName() {
            return animation_name.get((int) Math.floor(Math.random() * animation_name.size()));
        }
    }

    /**
     * One Spine skeleton with an optional animation state. Content.render polls the removed flag
     * and drops the instance once it is set.
     */
    public class SpineInstance {
        public Skeleton skeleton;
        public com.esotericsoftware.spine.AnimationState animationState;
        public boolean positionInitialized = false;
        public boolean removed = false;

        public SpineInstance(SkeletonData skeletonData) {
            skeleton = new Skeleton(skeletonData);
        }

        public SpineInstance(SkeletonData skeletonData, AnimationStateData stateData, ActionCell actionCell) {
            skeleton = new Skeleton(skeletonData);
            initAnimationState(stateData, actionCell);
        }

        /**
         * y is mirrored against Gdx.graphics.getHeight() before the test. The hit area runs from anchor to
         * anchor + size, inclusive on every edge.
         */
        public boolean hit(int x, int y) {
            boolean result = false;
            if (skeleton != null) {
                y = Gdx.graphics.getHeight() - y;
                com.badlogic.gdx.math.Vector2 anchor = new com.badlogic.gdx.math.Vector2();
                com.badlogic.gdx.math.Vector2 size = new com.badlogic.gdx.math.Vector2();
                // getBounds fills anchor with the lower-left corner and size with the extent of
                // the skeleton's current pose. That pose is the one left by the last
                // updateWorldTransform in render.
                skeleton.getBounds(anchor, size);
                result = x >= anchor.x && x <= anchor.x + size.x
                        && y >= anchor.y && y <= anchor.y + size.y;
            }
            return result;
        }

        /**
         * Replaces any earlier animation state, and with it any listener on it, then starts a
         * randomly chosen animation on track 0. When end_status is not "remove", the removed flag
         * keeps its old value.
         */
        public void initAnimationState(AnimationStateData stateData, ActionCell actionCell) {
            animationState = new com.esotericsoftware.spine.AnimationState(stateData);
            animationState.setAnimation(0, actionCell.getAnimationName(), actionCell.loop);
            if (ANIMATION_END_STATUS_REMOVE.equals(actionCell.end_status)) {
                // Cleared so that an instance re-armed after an earlier removal is not dropped at
                // once.
                removed = false;
                setEndStatusRemove();
            }
        }

        /**
         * Spine calls complete each time an animation reaches its end, including every loop of a
         * looping one. A looping animation with end status "remove" is therefore dropped after its
         * first cycle.
         */
        public void setEndStatusRemove() {
            animationState.addListener(new com.esotericsoftware.spine.AnimationState.AnimationStateListener() {
                @Override
                public void start(com.esotericsoftware.spine.AnimationState.TrackEntry entry) {

                }

                @Override
                public void interrupt(com.esotericsoftware.spine.AnimationState.TrackEntry entry) {

                }

                @Override
                public void end(com.esotericsoftware.spine.AnimationState.TrackEntry entry) {

                }

                @Override
                public void dispose(com.esotericsoftware.spine.AnimationState.TrackEntry entry) {

                }

                @Override
                public void complete(com.esotericsoftware.spine.AnimationState.TrackEntry entry) {
                    removed = true;
                }

                @Override
                public void event(com.esotericsoftware.spine.AnimationState.TrackEntry entry, Event event) {

                }
            });
        }

    }

    /**
     * A libGDX ModelInstance placed on screen through ModelPose, with a bounding sphere used for
     * tap hit tests.
     */
    public class CustomModelInstance {
        private AnimationController controller;
        private ModelInstance modelInstance;
        private float radius;
        private Vector3 vCenter;
        private Vector3 vPosition2;
        private ModelPose coordTransfer;
        private boolean positionInitialized;
        private boolean removed = false;

        /**
         * AnimationController calls onEnd only when the loop count runs out. With loopCount -1 it
         * never fires, so looping model animations are not removed by this listener.
         */
        private AnimationController.AnimationListener removeAnimationListener = new AnimationController.AnimationListener() {
            @Override
            public void onEnd(AnimationController.AnimationDesc animation) {
                removed = true;
            }

            @Override
            public void onLoop(AnimationController.AnimationDesc animation) {

            }
        };

        /**
         * ModelPose receives the screen size, the offset, the scale and the three Euler angles.
         * The hit sphere is taken from the untransformed model: for example, bounds of 2×2×1 give
         * a diagonal of 3 and a radius of 1.5.
         */
        public CustomModelInstance(Model model, Offset offset, float scale, Angle angle) {
            modelInstance = new ModelInstance(model);
            coordTransfer = new ModelPose();
            coordTransfer.update(
                    Gdx.graphics.getWidth(),
                    Gdx.graphics.getHeight(),
                    offset.x,
                    offset.y,
                    offset.z,
                    scale,
                    angle.ex,
                    angle.ey,
                    angle.ez
            );
            BoundingBox boundingBox = new BoundingBox();
            vCenter = new Vector3();
            vPosition2 = new Vector3();
            Vector3 dimensions = new Vector3();
            modelInstance.calculateBoundingBox(boundingBox);
            boundingBox.getCenter(vCenter);
            boundingBox.getDimensions(dimensions);
            radius = dimensions.len() / 2f;
        }

        public CustomModelInstance(Model model, Offset offset, float scale, Angle angle, ActionCell ac, AnimationController.AnimationListener loopListener) {
            this(model, offset, scale, angle);
            initAnimation(ac, loopListener);
        }

        /**
         * Moves ModelPose to the screen point, then copies its translation, rotation and scale
         * into the instance transform; it is called on every frame for tracked content.
         */
        public void apply(float x, float y) {
            coordTransfer.setScreenPoint(x, y);
            modelInstance.transform.set(coordTransfer.translation, coordTransfer.orientation, coordTransfer.scaleVector);
        }

        /**
         * Casts the camera pick ray through the screen point against a sphere centred on the
         * current translation plus the local centre. Neither rotation nor scale is applied to the
         * sphere.
         */
        public boolean hit(float x, float y, Camera camera) {
            boolean result = false;
            if (modelInstance != null) {
                Ray ray = camera.getPickRay(x, y);
                modelInstance.transform.getTranslation(vPosition2);
                vPosition2.add(vCenter);
                result = Intersector.intersectRaySphere(ray, vPosition2, radius, null);
            }
            return result;
        }

        /**
         * Creates a new controller on each call, so any earlier animation is dropped. loopCount 1
         * plays once and -1 loops forever. With "remove", the caller's listener is replaced by
         * removeAnimationListener.
         */
        public void initAnimation(ActionCell ac, AnimationController.AnimationListener loopListener) {
            controller = new AnimationController(modelInstance);
            int loopCount = 1;
            if (ac.loop) {
                loopCount = -1;
            }
            if (ANIMATION_END_STATUS_REMOVE.equals(ac.end_status)) {
                removed = false;
                loopListener = removeAnimationListener;
            }
            controller.setAnimation(ac.getAnimationName(), loopCount, loopListener);
        }
    }

    /**
     * One scripted asset: a Spine skeleton, a 3D model or a sound. Each holds an optional "body"
     * instance plus a list of extra instances added by new_animation.
     */
    public class Content implements Comparable<Content> {
        public int number;
        public String type;
        public float scale;
        public Angle angle;
        public boolean enable_click;
        public String click_area;
        public int click_action;
        public String position;
        public Offset offset;
        public int priority;
        public String path;
        public String path2;
        public boolean tracking;

        /**
         * Set by initLogic, not read from JSON. ratio here is the ratioW argument and is used only
         * to map tracking boxes to screen space.
         */
        private float ratio;
        private float marginLeft;
        private float marginTop;

        /**
         * Recomputed on each render: true if any instance was drawn this frame.
         */
        private boolean isShowing = false;

        private SkeletonData skeletonData;
        private Model model;
        private AnimationStateData stateData;
        private com.badlogic.gdx.audio.Sound sound;

        private Vector3 vPosition;
        private Vector3 vScale;
        private com.badlogic.gdx.math.Quaternion quaternion;

        private List<SpineInstance> spineInstanceList;
        private List<CustomModelInstance> modelInstanceList;
        private SpineInstance spineBodyInstance;
        private CustomModelInstance modelBodyInstance;

        private com.badlogic.gdx.graphics.g2d.TextureAtlas atlas;

        /**
         * Mutates scale and offset in place, so a second call compounds them; for example, ratio
         * 1.5 turns a spine scale of 0.4 into 0.6 and offset.x 10 into 15. Model offsets are
         * multiplied by 100 instead. The instance lists exist only after this call, so render, hit
         * and runAction on Spine or model content fail before it.
         */
        public void initLogic(float ratio, String baseDir, float ratioW, float marginLeft, float marginTop) {
            this.ratio = ratioW;
            this.marginLeft = marginLeft;
            this.marginTop = marginTop;
            if (CONTENT_TYPE_SPINE.equals(type)) {
                spineInstanceList = new ArrayList<>();
                scale = scale * ratio;
                if (offset != null) {
                    offset.x = offset.x * ratio;
                    offset.y = offset.y * ratio;
                }
                // The Spine atlas comes from path and the skeleton JSON from path2, both joined to
                // baseDir with "/"; skeleton data is read at the already scaled size.
                atlas = new com.badlogic.gdx.graphics.g2d.TextureAtlas(Gdx.files.absolute(baseDir + "/" + path));
                SkeletonJson atlasLoader = new SkeletonJson(atlas);
                atlasLoader.setScale(scale);
                skeletonData = atlasLoader.readSkeletonData(Gdx.files.absolute(baseDir + "/" + path2));
                stateData = new AnimationStateData(skeletonData);
            } else if (CONTENT_TYPE_AUDIO.equals(type)) {
                sound = Gdx.audio.newSound(Gdx.files.absolute(baseDir + "/" + path));
            } else if (CONTENT_TYPE_MODEL.equals(type)) {
                if(offset != null) {
                    offset.x = offset.x * 100f;
                    offset.y = offset.y * 100f;
                    offset.z = offset.z * 100f;
                }
                modelInstanceList = new ArrayList<>();
                BaseJsonReader modelLoader;
                // A ".g3db" file is read as binary UBJSON; any other name is parsed as text JSON.
                if(path2.endsWith(".g3db")){
                    modelLoader = new UBJsonReader();
                } else {
                    modelLoader = new JsonReader();
                }
                G3dModelLoader modelBuilder = new G3dModelLoader(modelLoader);
                model = modelBuilder.loadModel(Gdx.files.absolute(baseDir + "/" + path2), textureProvider);
                vPosition = new Vector3(0, 0, 0);
                quaternion = new com.badlogic.gdx.math.Quaternion();
                vScale = new Vector3(1, 1, 1);
            }
        }

        /**
         * Both passes always run, but each checks the type, so only the Spine or the model branch
         * draws anything.
         */
        public void render(SkeletonRenderer skeletonRenderer, Batch batch, Camera camera, ModelBatch modelBatch) {
            render(skeletonRenderer, batch);
            render(camera, modelBatch);
        }

        /**
         * Removed instances are dropped here rather than in the listeners. Decrementing i after a
         * removal keeps the next element from being skipped.
         */
        private void render(SkeletonRenderer skeletonRenderer, Batch batch) {
            if (CONTENT_TYPE_SPINE.equals(type)) {
                isShowing = false;
                if (spineBodyInstance != null) {
                    if (spineBodyInstance.removed) {
                        spineBodyInstance = null;
                    } else {
                        isShowing = true;
                        render(spineBodyInstance, skeletonRenderer, batch);
                    }
                }
                SpineInstance si;
                for (int i = 0; i < spineInstanceList.size(); i++) {
                    si = spineInstanceList.get(i);
                    if (si.removed) {
                        spineInstanceList.remove(i);
                        i--;
                    } else {
                        isShowing = true;
                        render(si, skeletonRenderer, batch);
                    }
                }
            }
        }

        /**
         * The state is advanced by the frame delta and applied before updateWorldTransform, so the
         * drawn bones reflect this frame's pose.
         */
        private void render(SpineInstance spineInstance, SkeletonRenderer skeletonRenderer, Batch batch) {
            spinePosition(spineInstance);
            if (spineInstance.animationState != null) {
                spineInstance.animationState.update(Gdx.graphics.getDeltaTime());
                spineInstance.animationState.apply(spineInstance.skeleton);
            }
            spineInstance.skeleton.updateWorldTransform();
            skeletonRenderer.draw(batch, spineInstance.skeleton);
        }

        private void render(Camera camera, ModelBatch modelBatch) {
            if (CONTENT_TYPE_MODEL.equals(type)) {
                isShowing = false;
                if (modelBodyInstance != null) {
                    if (modelBodyInstance.removed) {
                        modelBodyInstance = null;
                    } else {
                        isShowing = true;
                        render(modelBodyInstance, camera, modelBatch);
                    }
                }
                CustomModelInstance modelInstance;
                for (int i = 0; i < modelInstanceList.size(); i++) {
                    modelInstance = modelInstanceList.get(i);
                    if (modelInstance.removed) {
                        modelInstanceList.remove(i);
                        i--;
                    } else {
                        isShowing = true;
                        render(modelInstance, camera, modelBatch);
                    }
                }
            }

        }

        /**
         * Each instance gets its own begin/end pair on the model batch, using the camera passed
         * in.
         */
        private void render(CustomModelInstance modelInstance, Camera camera, ModelBatch modelBatch) {
            modelPosition(modelInstance);
            if (modelInstance.controller != null) {
                modelInstance.controller.update(Gdx.graphics.getDeltaTime());
            }
            modelBatch.begin(camera);
            modelBatch.render(modelInstance.modelInstance);
            modelBatch.end();
        }

        /**
         * The first call places the skeleton at the tracking box centre when position is
         * "tracking", or else at the origin, plus the offset. Later calls move it only when the
         * tracking flag is set. Example: boxLeft 100, boxWidth 40, ratio 2 and marginLeft 10 give
         * x = (100 + 20) × 2 + 10 = 250. y is mirrored against 640. offset must be non-null for
         * Spine content.
         */
        private void spinePosition(SpineInstance si) {
            float dx, dy;
            if (si.positionInitialized) {

                if (tracking) {
                    dx = (float) ((NativeTracking.boxLeft + NativeTracking.boxWidth * 0.5) * ratio) + marginLeft;
                    dy = (float) ((640.0F - NativeTracking.boxTop - NativeTracking.boxHeight * 0.5) * ratio) + marginTop;
                    si.skeleton.setPosition(dx + offset.x, dy + offset.y);
                }

            } else {
                si.positionInitialized = true;
                dx = 0f;
                dy = 0f;
                if (POSITION_TYPE_TRACKING.equals(position)) {
                    dx = (float) ((NativeTracking.boxLeft + NativeTracking.boxWidth * 0.5) * ratio) + marginLeft;
                    dy = (float) ((640.0F - NativeTracking.boxTop - NativeTracking.boxHeight * 0.5) * ratio) + marginTop;
                }
                si.skeleton.setPosition(dx + offset.x, dy + offset.y);
            }
        }

        /**
         * Same first-time and tracking rules as spinePosition, but the raw box centre is passed to
         * ModelPose with no ratio or margins; the default point is (240, 320).
         */
        private void modelPosition(CustomModelInstance modelInstance) {
            float dx, dy;
            if (modelInstance.positionInitialized) {
                if (tracking) {
                    dx = (float) (NativeTracking.boxLeft + NativeTracking.boxWidth * 0.5);
                    dy = (float) (NativeTracking.boxTop + NativeTracking.boxHeight * 0.5);
                    modelInstance.apply(dx, dy);
                }
            } else {
                modelInstance.positionInitialized = true;
                dx = 240f;
                dy = 320f;
                if (POSITION_TYPE_TRACKING.equals(position)) {
                    dx = (float) (NativeTracking.boxLeft + NativeTracking.boxWidth * 0.5);
                    dy = (float) (NativeTracking.boxTop + NativeTracking.boxHeight * 0.5);
                }
                modelInstance.apply(dx, dy);
            }
        }

        /**
         * Instances still hold the disposed model and skeleton data, so nothing may be rendered
         * after this.
         */
        public void dispose() {
            if (sound != null) {
                sound.dispose();
            }
            if (atlas != null) {
                atlas.dispose();
            }
            if (model != null) {
                model.dispose();
            }
        }

        /**
         * Returns false for types that have no case, including "exit". A null type throws from the
         * string switch.
         */
        public boolean runAction(ActionCell actionCell, AnimationController.AnimationListener loopListener) {
            boolean run = true;
            switch (actionCell.type) {
                case ACTION_TYPE_START_AUDIO:
                    play();
                    break;
                case ACTION_TYPE_START_SHOW:
                    startShow();
                    break;
                case ACTION_TYPE_STOP_SHOW:
                    stopShow();
                    break;
                case ACTION_TYPE_START_ANIMATION:
                    startAnimation(actionCell, loopListener);
                    break;
                case ACTION_TYPE_NEW_ANIMATION:
                    newAnimation(actionCell, loopListener);
                    break;
                default:
                    run = false;
                    break;
            }
            return run;
        }

        /**
         * Reuses the body instance when there is one, so its position stays and only its animation
         * is restarted; otherwise a body instance is created with the animation already running.
         */
        private void startAnimation(ActionCell actionCell, AnimationController.AnimationListener loopListener) {
            if (CONTENT_TYPE_SPINE.equals(type)) {
                if (spineBodyInstance == null) {
                    spineBodyInstance = new SpineInstance(skeletonData, stateData, actionCell);
                } else {
                    spineBodyInstance.initAnimationState(stateData, actionCell);
                }
            } else if (CONTENT_TYPE_MODEL.equals(type)) {
                if (modelBodyInstance == null) {
                    modelBodyInstance = new CustomModelInstance(model, offset, scale, angle, actionCell, loopListener);
                } else {
                    modelBodyInstance.initAnimation(actionCell, loopListener);
                }
            }
        }

        /**
         * Adds an independent instance. It is placed on its first render and dropped by the render
         * pass once its end listener fires.
         */
        private void newAnimation(ActionCell actionCell, AnimationController.AnimationListener loopListener) {
            if (CONTENT_TYPE_SPINE.equals(type)) {
                SpineInstance si = new SpineInstance(skeletonData, stateData, actionCell);
                spineInstanceList.add(si);
            } else if (CONTENT_TYPE_MODEL.equals(type)) {
                CustomModelInstance modelInstance = new CustomModelInstance(model, offset, scale, angle, actionCell, loopListener);
                modelInstanceList.add(modelInstance);
            }

        }

        private void play() {
            if (sound != null) {
                sound.play();
            }
        }

        /**
         * Replaces any body instance with one that has no animation: a Spine skeleton stays in its
         * setup pose, and a model has no controller.
         */
        private void startShow() {
            if (CONTENT_TYPE_SPINE.equals(type)) {
                spineBodyInstance = new SpineInstance(skeletonData);
            } else if (CONTENT_TYPE_MODEL.equals(type)) {
                modelBodyInstance = new CustomModelInstance(model, offset, scale, angle);
            }
        }

        /**
         * Clears only the body instance; the listed extra instances keep rendering.
         */
        private void stopShow() {
            spineBodyInstance = null;
            modelBodyInstance = null;
        }

        public boolean isShowing() {
            return isShowing;
        }

        @Override
        public boolean equals(Object o) {
            if (this != o) {
                if (o instanceof Content) {
                    return number == ((Content) o).number;
                }
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            return (getClass().getSimpleName() + "_" + number).hashCode();
        }

        @Override
        public int compareTo(Content another) {
            // Example: priorities 5 and 2 give 2 − 5 = −3, so the higher priority sorts first.
            return another.priority - priority;//注意后面--前面是降序
        }

        /**
         * The body instance is tested first, then the list. Spine uses its own bounds with y
         * mirrored, and models use the camera pick ray.
         */
        public boolean hit(int x, int y, Camera camera) {
            boolean result = false;
            if (CONTENT_TYPE_SPINE.equals(type)) {
                if (spineBodyInstance != null && spineBodyInstance.hit(x, y)) {
                    result = true;
                } else {
                    for (int i = 0; i < spineInstanceList.size(); i++) {
                        if (spineInstanceList.get(i).hit(x, y)) {
                            return true;
                        }
                    }
                }
            } else if (CONTENT_TYPE_MODEL.equals(type)) {
                if (modelBodyInstance != null && modelBodyInstance.hit(x, y, camera)) {
                    result = true;
                } else {
                    for (int i = 0; i < modelInstanceList.size(); i++) {
                        if (modelInstanceList.get(i).hit(x, y, camera)) {
                            return true;
                        }
                    }
                }
            }
            return result;
        }
    }

    /**
     * Euler angles, passed to ModelPose.update as ex, ey and ez.
     */
    public class Angle {
        public float ex;
        public float ey;
        public float ez;
    }

    /**
     * Position offset. initLogic rescales it in place: x and y by ratio for Spine, and all three
     * axes by 100 for models.
     */
    public class Offset {
        public float x;
        public float y;
        public float z;
    }

    /**
     * Passes when the list is null or empty. Blank entries are skipped, and every other entry must
     * be found by FileUtil.fileExistsInDownloads.
     */
    public boolean checkRequirement(Context context){
        if(requirement == null){
            return true;
        }
        int length = requirement.size();
        if(length == 0){
            return true;
        }
        for(int i = 0;i<length;i++){
            if(!TextUtils.isEmpty(requirement.get(i)) && !FileUtil.fileExistsInDownloads(context, requirement.get(i))){
                return false;
            }
        }
        return true;
    }
}
