/*
 * Runs one ShakeAlgorithm per axis over the X, Y and Z readings of each sensor event and reports a
 * shake when any axis fires. It uses a border of 4.5, zero interval, and timeThreshold as the
 * allowed gap in samples between swings. A sample counter suppresses reports that come too soon
 * after the previous one.
 */
package com.taobao.android.shake.helper;

public class ShakeAlgorithmService
{

    private ShakeAlgorithm shakeAlgorithmX;
    private ShakeAlgorithm shakeAlgorithmY;
    private ShakeAlgorithm shakeAlgorithmZ;

    private int shakeCount = 0;
    public int timeThreshold = 500;
    private int interval = 0;
    private float borderline = 4.5f;

    public ShakeAlgorithmService()
    {
        shakeAlgorithmX = new ShakeAlgorithm();
        shakeAlgorithmY = new ShakeAlgorithm();
        shakeAlgorithmZ = new ShakeAlgorithm();
        // Starting high lets the very first detected shake pass the spacing check in isShake.
        shakeCount = 10000;
    }
    public ShakeAlgorithmService(int timeThreshold)
    {
        this.timeThreshold = timeThreshold;
        shakeAlgorithmX = new ShakeAlgorithm();
        shakeAlgorithmY = new ShakeAlgorithm();
        shakeAlgorithmZ = new ShakeAlgorithm();
        shakeCount = 10000;
    }

    public void reset()
    {
        shakeAlgorithmX.reset();
        shakeAlgorithmY.reset();
        shakeAlgorithmZ.reset();
    }

    public boolean isShake(float[] sensor, int count)
    {
        // sensor needs at least three values; all three axes are fed on every call so each history
        // stays in step.
        boolean isX = shakeAlgorithmX.shake(sensor[0], borderline, interval, timeThreshold, count);
        boolean isY = shakeAlgorithmY.shake(sensor[1], borderline, interval, timeThreshold, count);
        boolean isZ = shakeAlgorithmZ.shake(sensor[2], borderline, interval, timeThreshold, count);
        boolean isShake = isX || isY || isZ;
        ++shakeCount;
        // Reports only if more samples have passed since the last report than the Z detector's
        // restrainValue, which is 10 until its first trough-to-peak turn.
        if (isShake && shakeCount > shakeAlgorithmZ.restrainValue)
        {
            shakeCount = 0;
            return true;
        }
        return false;
    }



}
