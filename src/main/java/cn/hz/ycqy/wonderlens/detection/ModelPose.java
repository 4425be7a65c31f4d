/*
 * Turns a tracked pose into values for a 3D model. update takes the image size, a position, a zoom
 * and three Euler angles in degrees, converts the angles to a rotation quaternion through an
 * axis-angle step, and copies it to orientation. It then calls setScreenPoint, which reads the
 * stored image size, position and zoom to fill translation and scaleVector. Callers read the
 * public fields after update returns.
 */
package cn.hz.ycqy.wonderlens.detection;

import com.badlogic.gdx.math.Matrix3;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

public class ModelPose {
    public Vector2 screenPosition;
    /**
     * translation, scaleVector and orientation are written with set rather than reassigned, so
     * references held by callers keep seeing the latest values.
     */
    public Vector3 translation;
    public Vector3 scaleVector;
    public Quaternion  orientation;

    private Vector3 position;
    private Quaternion rotation;

    /**
     * These default to 1 so the ratios in setScreenPoint are finite before the first update; zero
     * sizes passed to update give infinite or NaN results, since float division does not throw.
     */
    private float imageWidth = 1;
    private float imageHeight = 1;
    private float zoom = 1;

    private final float screenHeight = 480;
    private final float screenWidth = 640;
    private final float fieldOfView = 60;
    private final float maxDepth = 2000;

    public ModelPose() {
        position = new Vector3(0, 0, 0);
        rotation = new Quaternion(0, 0, 0, 1);

        screenPosition = new Vector2(0, 0);
        translation = new Vector3(0, 0, 0);
        scaleVector = new Vector3(1, 1, 1);
        orientation = new Quaternion(0, 0, 0, 1);
    }

    /**
     * Builds R = R3·R2·R1, since libGDX mul post-multiplies starting from identity, with yaw about
     * X, pitch about Y and roll about Z. It then reads the axis from R's skew part and the angle
     * from its trace. Example: yaw 90 with pitch and roll 0 gives trace 1, so cos 0 and sin 1,
     * axis (1,0,0), and a quaternion of about (0.707, 0, 0, 0.707).
     */
    private Quaternion eulerToQuaternion(float yaw, float pitch, float roll) {
        float ryaw = yaw * (float)Math.PI / 180.0f;
        float rpitch = pitch * (float)Math.PI / 180.0f;
        float rroll = roll * (float)Math.PI / 180.0f;

        Matrix3 R1 = new Matrix3();
        R1.val[Matrix3.M11] = (float)Math.cos(ryaw);
        R1.val[Matrix3.M12] = -(float)Math.sin(ryaw);
        R1.val[Matrix3.M21] = (float)Math.sin(ryaw);
        R1.val[Matrix3.M22] = (float)Math.cos(ryaw);

        Matrix3 R2 = new Matrix3();
        R2.val[Matrix3.M00] = (float)Math.cos(rpitch);
        R2.val[Matrix3.M02] = (float)Math.sin(rpitch);
        R2.val[Matrix3.M20] = -(float)Math.sin(rpitch);
        R2.val[Matrix3.M22] = (float)Math.cos(rpitch);

        Matrix3 R3 = new Matrix3();
        R3.val[Matrix3.M00] = (float)Math.cos(rroll);
        R3.val[Matrix3.M01] = -(float)Math.sin(rroll);
        R3.val[Matrix3.M10] = (float)Math.sin(rroll);
        R3.val[Matrix3.M11] = (float)Math.cos(rroll);

        Matrix3 R  = new Matrix3();
        R.mul(R3).mul(R2).mul(R1);

        // r is R transposed minus R, so each off-diagonal entry is twice the sine times one axis
        // component, up to sign.
        Matrix3 r = new Matrix3();
        r.val[Matrix3.M00] = 0;
        r.val[Matrix3.M01] = R.val[Matrix3.M10]  -R.val[Matrix3.M01];
        r.val[Matrix3.M02] = R.val[Matrix3.M20]  -R.val[Matrix3.M02];
        r.val[Matrix3.M10] = R.val[Matrix3.M01]  -R.val[Matrix3.M10];
        r.val[Matrix3.M11] = 0;
        r.val[Matrix3.M12] = R.val[Matrix3.M21]  -R.val[Matrix3.M12];
        r.val[Matrix3.M20] = R.val[Matrix3.M02]  -R.val[Matrix3.M20] ;
        r.val[Matrix3.M21] = R.val[Matrix3.M12]  -R.val[Matrix3.M21] ;
        r.val[Matrix3.M22] = 0;

        float sintheta = (float)Math.sqrt((r.val[Matrix3.M10] * r.val[Matrix3.M10] + r.val[Matrix3.M20]
                                           * r.val[Matrix3.M20]
                             + r.val[Matrix3.M21] * r.val[Matrix3.M21]) / 4.0f);
        // sintheta is non-negative; the cosine from the trace of R places the angle between 0 and
        // 180 degrees.
        float costheta = (R.val[Matrix3.M00] + R.val[Matrix3.M11] + R.val[Matrix3.M22] - 1.0f) / 2.0f;
        float mrotationAngle = (float)Math.atan2(sintheta, costheta);

        float rx = 0;
        float ry = 0;
        float rz = 0;
        // Near zero rotation the axis stays at zero, giving (0,0,0,cos(θ/2)), which is the
        // identity when θ is 0.
        if (Math.abs(sintheta) > 0.0001) {
            rx = r.val[Matrix3.M12] / (2.0f * sintheta);
            ry = r.val[Matrix3.M20] / (2.0f * sintheta);
            rz = r.val[Matrix3.M01] / (2.0f * sintheta);
        }

        float cosb2 = (float)Math.cos(mrotationAngle / 2);
        float sinb2 = (float)Math.sin(mrotationAngle / 2);

        Quaternion quaternion = new Quaternion(rx * sinb2, ry * sinb2, rz * sinb2, cosb2);
        return quaternion;
    }

    /**
     * Maps a point on a fixed 640 by 480 screen to a model translation. It uses a viewing distance
     * equal to half the height of a plane 2000·imageHeight/imageWidth units tall, divided by tan
     * of half the 60 degree field of view. Example: a 640 by 480 image gives an aspect of about
     * 1.78 and takes the else branch with scale 2000/480 ≈ 4.17; the plane is 1500 tall, so the
     * distance is 750/tan 30° ≈ 1299.
     */
    public void setScreenPoint(float screenX, float screenY) {
        float aspect = imageWidth / imageHeight * screenWidth / screenHeight;

        float mainWidth = maxDepth / imageWidth * imageHeight;
        float mainHeight = mainWidth;

        float distance = mainHeight / 2 / (float)Math.tan(fieldOfView / 180.0f * Math.PI / 2);

        float scaleX;
        float scaleY;
        if (aspect < 1) {
            scaleX = mainWidth / screenWidth;
            scaleY = scaleX;
        } else {
            float fieldOfViewX = 1.0f / aspect;
            scaleY = maxDepth / screenHeight;
            scaleX = scaleY;
        }

        float lensTranslationX = (screenX - screenHeight / 2) * scaleX + position.x;
        float lensTranslationY = (screenWidth / 2 - screenY) * scaleY + position.y;
        float lensTranslationZ = position.z;

        // x and y shrink by (distance − z)/distance, the same factor the scale uses below. z equal
        // to distance makes both 0, and z beyond it makes them change sign.
        float s_x = lensTranslationX * ((distance - lensTranslationZ) / distance);
        float s_y = lensTranslationY * ((distance - lensTranslationZ) / distance);
        float s_z = lensTranslationZ;

        // A uniform scale combining depth and zoom; for example, z 0 and zoom 1.5 give 1.5 on
        // every axis.
        float s_scale_x = ((distance - s_z) / distance) * zoom;
        float s_scale_y = s_scale_x;
        float s_scale_z = s_scale_x;

        translation.set(s_x, s_y, s_z);
        scaleVector.set(s_scale_x, s_scale_y, s_scale_z);
    }

    /**
     * Stores the inputs before calling setScreenPoint, which reads imageWidth, imageHeight,
     * position and zoom, so this order matters. vx, vy and vz are yaw, pitch and roll in degrees.
     */
    public void update(float bmWidth, float bmHeight, float newx, float newy, float newz, float newzoom, float vx, float vy, float vz) {
        imageWidth = bmWidth;
        imageHeight = bmHeight;
        position.set(newx, newy, newz);
        rotation.set(eulerToQuaternion(vx, vy, vz));
        zoom = newzoom;

        orientation.set(rotation);

        // Passes (240, 320), which setScreenPoint subtracts back out, so the lens translation is
        // just the stored position.
        setScreenPoint(screenHeight / 2, screenWidth / 2);
    }
}
