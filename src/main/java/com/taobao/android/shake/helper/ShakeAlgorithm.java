/*
 * Detects a shake along one axis from acceleration samples fed one at a time to shake(). It keeps
 * the last two samples and treats the middle one as a peak or trough when both neighbours differ
 * from it by more than the interval. It counts alternations between peaks and troughs that arrive
 * within the given number of samples of each other. shake returns true once that count reaches
 * twice the requested number of swings. reset clears the count and sample history but leaves
 * waveTime, waveStatus and sampleCount as they are.
 */
package com.taobao.android.shake.helper;

/**
 * 摇一摇算法
 */
public class ShakeAlgorithm
{
    /**
     * 200 marks an empty history slot; until both slots hold real samples, shake only shifts data
     * in and returns false, so the third call is the first that can detect anything.
     */
    private float pre2Data = 200f;
    private float pre1Data = 200f;
    private int changeCount = 0;
    private int waveTime = 0;
    private int waveStatus = 0; // -1:down 0:normal 1:up
    public int restrainValue = 10;
    private int sampleCount = 0;

    public void reset()
    {
        changeCount = 0;
        pre2Data = 200f;
        pre1Data = 200f;
    }

    public boolean shake(float data, float border, float interval, int time, int count)
    {
        boolean result = false;
        sampleCount++;

        // 第一个加速度值
        if (pre1Data == 200f || pre2Data == 200f)
        {
            pre2Data = pre1Data;
            pre1Data = data;
            result = false;
            return result;
        }

        // 探测摇动变化数据
        if (pre1Data - pre2Data > interval && pre1Data - data > interval && pre1Data > border && pre1Data > 0)
        {// 上上个数据是上升的，上个数据是波峰看看下个数据咋走
            if (waveTime <= time && waveStatus == -1)
            {
                changeCount++;// 波浪变化++
                waveTime = 0;
                // Records how many samples passed since the previous trough-to-peak turn;
                // ShakeAlgorithmService reads this from its Z-axis instance as its spacing gate.
                restrainValue = sampleCount;
                sampleCount = 0;
            }
            else if (waveTime <= time && waveStatus == 1)
            {
                waveTime++;
            }
            else if (waveTime > time)
            {
                waveTime = 0;
                changeCount = 1;
            }
            waveStatus = 1;
        }
        else if (pre2Data - pre1Data > interval && data - pre1Data > interval && Math.abs(pre1Data) > border && pre1Data < 0)
        {
            // 上上个数据是下降的，上个数据是波谷看看下个数据咋走
            if (waveTime <= time && waveStatus == 1)
            {
                changeCount++;// 波浪变化++
                waveTime = 0;
            }
            else if (waveTime <= time && waveStatus == -1)
            {
                waveTime++;
            }
            else if (waveTime > time)
            {
                waveTime = 0;
                changeCount = 1;
            }
            waveStatus = -1;
        }
        else
        {
            waveTime++; // 这次变化和前次没关系
        }
        pre2Data = pre1Data;
        pre1Data = data;
        // Each peak-after-trough or trough-after-peak adds one, so count=2 needs four
        // alternations, e.g. up-down-up-down.
        if (changeCount == count * 2)
        {
            changeCount = 0;
            waveTime = 0;
            result = true;
        }
        else
        {
            result = false;
        }
        return result;
    }
}
