/*
 * Decides deterministically whether a device falls inside a rule's rollout percentage. It takes
 * the SHA-1 of utdid + ruleId + version, reads the first five hex digits as a number from 0 to
 * 0xFFFFF, and hits when that number is at most percent scaled to REFER. The same three inputs
 * always give the same answer, while a new version or rule id reshuffles which devices hit.
 */
package com.youku.mtop.rule;

import com.youku.config.YoukuConfig;
import com.youku.mtop.util.Utils;

import java.security.MessageDigest;

public class RuleSwitcher {

    /**
     * 1048575 is 0xFFFFF, the largest five-hex-digit value, so the scaled threshold spans the
     * whole range of the digest prefix.
     */
    private static int REFER = 1048575;

    /**
     * 根据当前设备utdid、规则id和应用版本号，按命中概率（0-1）判断是否命中规则
     * 
     * @param ruleId
     *            规则id
     * @param percent
     *            命中概率（0-1）
     * @return 是否命中规则
     */
    public static boolean switchHit(String ruleId, double percent) throws Exception {
        return switchHit(ruleId, Utils.getUtdid(), YoukuConfig.versionName, percent);
    }
    
    /**
     * 判断规则是否被命中<br>
     * @param ruleId 规则id
     * @param utdid 设备标识
     * @param version 版本号
     * @param percent 命中概率（0-1）
     * @return true 被命中, false未命中
     */
    public static boolean switchHit(String ruleId, String utdid, String version, double percent) throws Exception {
        
        // Out-of-range percentages are settled before hashing: at most 0 never hits, at least 1
        // always hits.
        if (percent <= 0) {
            return false;
        } else if (percent >= 1) {
            return true;
        }
        
        try {
            // 取SHA1摘要的前5位十六进制数(0-0xFFFFF)与阈值比较
            byte[] bs = (utdid + ruleId + version).getBytes();
            int mod = REFER;
            // Example: percent 0.5 gives rate 524287, so prefix "7ffff" (524287) hits and "80000"
            // (524288) misses.
            int rate = (int) (mod * percent);
            int data = Integer.valueOf(encodeBySHA(bs).substring(0, 5), 16);
            return data <= rate;

        } catch (Exception e) {
            // Any failure while hashing is printed and treated as a miss.
            e.printStackTrace();
            return false;
        }
    }

    private static String encodeBySHA(byte[] byteArray) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA1");
        digest.update(byteArray);
        byte byteArray2[] = digest.digest();
        return toHex(byteArray2);
    }

    /**
     * Emits two lowercase hex characters per byte, so a 20-byte SHA-1 becomes 40 characters and
     * the five-character prefix always exists.
     */
    private static String toHex(byte[] bs) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bs) {
            int i = b & 0xff; // byte to int 会有符号扩展
            String hexStr = Integer.toHexString(i); // int to hex 当i<16时，只输出一位
            if (hexStr.length() == 1)
                sb.append("0");
            sb.append(hexStr);
        }
        return sb.toString();
    }

}
