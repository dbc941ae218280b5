/*
 * Measures RuleSwitcher's observed hit rate against requested percentages. Each test call reads
 * utdids line by line from a text file and runs switchHit with a fixed rule id and version. It
 * prints the hit count and the observed share, then adds the absolute gap between observed and
 * requested share to static totals that main averages at the end.
 */
package com.youku.mtop.rule;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class Test {
    
    /**
     * Returns the lines read so far; on an IOException the stack trace is printed and a partial or
     * empty list comes back.
     */
    private static List<String> read(String path) {
        List<String> list = new ArrayList<String>();
        File file = new File(path);
        BufferedReader br = null;

        try {
            br = new BufferedReader(new FileReader(file));
            String temp;
            while ((temp = br.readLine()) != null) {
                list.add(temp);
            }
            br.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if(br!=null){
                    br.close();
                }
            } catch (IOException e) {
                
            }
        }
        return list;
    }

    private static void test(double percent) throws Exception {
        // The file is read again on every call, 120 times in a full run of main.
        List<String> datas = read("/Users/sample_user/Desktop/work_e/fast_build/HttpCommunication/load_utdid_result.txt");
        int targetCount = 0;
        int unTargetCount = 0;
        for (String utdid : datas) {
            if (RuleSwitcher.switchHit("ups_per_flow_switch", utdid, "6.3.5", percent)) {
                targetCount++;
            } else {
                unTargetCount++;
            }
        }
        System.out.println("百分比设置" + percent);
        DecimalFormat df = new DecimalFormat("#0.0000");
        // Example: 250 hits out of 1000 prints 0.2500. An empty file makes the divisor 0, giving
        // NaN here and in perSum.
        System.out.println("命中=" + targetCount + " ,百分比=" + df.format(targetCount * 1.0 / (targetCount + unTargetCount)));
        perSum += Math.abs(targetCount * 1.0 / (targetCount + unTargetCount) - percent);
        perCount++;
    }
    
    /**
     * perSum and perCount are static, so they accumulate across every test call and are only read
     * once at the end of main.
     */
    private static double perSum=0;
    private static int perCount=0;

    public static void main(String[] args) throws Exception {
        // 准确测试
        test(0);
        test(0.1220);
        test(0.2044);
        test(0.3378);
        test(0.5062);
        test(0.7599);
        test(0.9999);
        test(1);
        // Percentages close to 0.76 show how finely the threshold separates nearby values.
        test(0.7588);
        test(0.7622);
        test(0.7756);
        test(0.7512);
        // 用例测试
        test(0.1);
        test(0.5);
        test(0.15);
        test(0.3);
        test(0.5);
        test(0.75);
        test(0.01);
        test(0.001);
        // 随机100组测试
        for(int i=0;i<100;i++){
            // Math.random yields values in [0, 1), so a 0 draw would take the early no-hit return.
            test(Math.random());
        }
        
        DecimalFormat df = new DecimalFormat("#0.0000");
        // Prints the mean gap, the raw sum and the call count, which is 120 (12 + 8 + 100).
        System.out.println("平均命中误差:"+df.format(perSum/perCount)+" "+perSum+" "+perCount);
    }
}
