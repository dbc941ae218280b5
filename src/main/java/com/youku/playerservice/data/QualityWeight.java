/*
 * Maps a numeric quality code to a shared, preallocated pair holding that code and its weight.
 * getQualityWeight picks the instance through a switch. Plain qualities use weights 1 to 24 and
 * HDR variants start at 100. Each HFR variant sits one above its HDR counterpart, for example 104
 * and 105 for HD2. Dolby stands apart at 999, so plain and HDR entries never share a weight range.
 */
package com.youku.playerservice.data;

/**
 * 码流清晰度与权重的对应关系，权重越小优先级越高：
 * 3gp>标清>高清> 超清>高清3 >4k
 */
public class QualityWeight {
    /**
     * Every lookup returns one of these shared instances, so a write to its public quality or
     * weight fields would be seen by every later lookup; treat returned objects as read-only.
     */
    private static QualityWeight QUALITY_WEIGHT_3GP = new QualityWeight(5, 1);
    private static QualityWeight QUALITY_WEIGHT_SD = new QualityWeight(2, 2);
    private static QualityWeight QUALITY_WEIGHT_HD = new QualityWeight(1, 4);
    private static QualityWeight QUALITY_WEIGHT_HD2 = new QualityWeight(0, 8);
    private static QualityWeight QUALITY_WEIGHT_HD3 = new QualityWeight(4, 16);
    private static QualityWeight QUALITY_WEIGHT_4K = new QualityWeight(6, 24);

    private static QualityWeight QUALITY_WEIGHT_SD_HDR = new QualityWeight(12, 100);
    private static QualityWeight QUALITY_WEIGHT_HD_HDR = new QualityWeight(11, 102);
    private static QualityWeight QUALITY_WEIGHT_HD2_HDR = new QualityWeight(10, 104);
    private static QualityWeight QUALITY_WEIGHT_HD2_HDR_HFR = new QualityWeight(20, 105);

    private static QualityWeight QUALITY_WEIGHT_HD3_HDR = new QualityWeight(14, 108);
    private static QualityWeight QUALITY_WEIGHT_HD3_HDR_HFR = new QualityWeight(24, 109);
    private static QualityWeight QUALITY_WEIGHT_DOLBY = new QualityWeight(99, 999);

    private static QualityWeight QUALITY_WEIGHT_4K_HDR = new QualityWeight(16, 116);
    private static QualityWeight QUALITY_WEIGHT_4K_HDR_HFR = new QualityWeight(26, 117);

    /**
     * 1000 is larger than the spread of all the weights defined here, which is 999 minus 1 = 998.
     */
    public static int QUALITY_WEIGHT_MAX_GAP = 1000;

    public int quality;
    public int weight;

    public QualityWeight(int quality, int weight) {
        this.quality = quality;
        this.weight = weight;
    }

    /**
     * Example: passing 10 returns the HD2 HDR entry with quality 10 and weight 104, while passing
     * 7 falls to the default and returns the SD entry with quality 2 and weight 2.
     */
    public static QualityWeight getQualityWeight(int quality) {
        QualityWeight qualityWeight;
        switch (quality) {
            case 5:
                qualityWeight = QUALITY_WEIGHT_3GP;
                break;
            case 2:
                qualityWeight = QUALITY_WEIGHT_SD;
                break;
            case 1:
                qualityWeight = QUALITY_WEIGHT_HD;
                break;
            case 0:
                qualityWeight = QUALITY_WEIGHT_HD2;
                break;
            case 4:
                qualityWeight = QUALITY_WEIGHT_HD3;
                break;
            case 6:
                qualityWeight = QUALITY_WEIGHT_4K;
                break;
            case 12:
                qualityWeight = QUALITY_WEIGHT_SD_HDR;
                break;
            case 11:
                qualityWeight = QUALITY_WEIGHT_HD_HDR;
                break;
            case 10:
                qualityWeight = QUALITY_WEIGHT_HD2_HDR;
                break;
            case 14:
                qualityWeight = QUALITY_WEIGHT_HD3_HDR;
                break;
            case 16:
                qualityWeight = QUALITY_WEIGHT_4K_HDR;
                break;
            case 20:
                qualityWeight = QUALITY_WEIGHT_HD2_HDR_HFR;
                break;
            case 24:
                qualityWeight = QUALITY_WEIGHT_HD3_HDR_HFR;
                break;
            case 26:
                qualityWeight = QUALITY_WEIGHT_4K_HDR_HFR;
                break;
            case 99:
                qualityWeight = QUALITY_WEIGHT_DOLBY;
                break;
            // Unknown codes, such as 3 or any negative value, get the SD entry rather than null,
            // so the result is never null. Its quality field can then differ from the argument.
            default:
                qualityWeight = QUALITY_WEIGHT_SD;
        }
        return qualityWeight;
    }
}
