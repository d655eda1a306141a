/*
 * Holds the result of one speech evaluation for the mobile side: the student's scores, the
 * full-mark scale, an end-of-evaluation flag and a nested per-dimension breakdown. Values go in
 * through setters and come back through getters unchanged. No method checks or derives a value, so
 * ranges are whatever the producer supplies. toString joins every field, the nested breakdown
 * included, into one line for logging.
 */
package com.zaltator.secondary.request.point;

import com.zaltator.secondary.model.BaseRespone;

public class AudioSyncMobileRes extends BaseRespone {

    /**
     * avg_point and total_point are int while point and real_score are float, so callers must
     * convert a fractional average to int before calling setAvg_point.
     */
    private int avg_point;  /**   学生平均分*/
    private float point;   /**   学生得分*/
    private float real_score;  /**   学生原始分（评测分）*/
    private int total_point; /**   满分分数*/
    /**
     * An int flag rather than a boolean; the code gives no meaning to particular values, so
     * producer and reader must agree on them.
     */
    private int complete;       /**评测结束标识*/
    /**
     * Stays null until setDimension_score is called, so getDimension_score can return null and
     * callers must check before reading dimension fields.
     */
    private DimensionScore dimension_score;

    /**
     * 获取学生平均分
     * */
    public int getAvg_point() {
        return avg_point;
    }

    /**
     * 设置学生平均分
     * */
    public void setAvg_point(int avg_point) {
        this.avg_point = avg_point;
    }

    /**
     * 获取学生得分
     * */
    public float getPoint() {
        return point;
    }

    /**
     * 设置学生得分
     * */
    public void setPoint(float point) {
        this.point = point;
    }

    /**
     * 获取学生原始分
     * */
    public float getReal_score() {
        return real_score;
    }

    /**
     * 设置学生原始分
     * */
    public void setReal_score(float real_score) {
        this.real_score = real_score;
    }

    /**
     * 获取各维度分数
     * */
    public DimensionScore getDimension_score() {
        return dimension_score;
    }

    /**
     * 设置各维度分数
     * */
    public void setDimension_score(DimensionScore dimension_score) {
        this.dimension_score = dimension_score;
    }

    /**
     * 获取 评测结束标识
     * */
    public int getComplete() {
        return complete;
    }

    /**
     *  设置评测结束标识
     * */
    public void setComplete(int complete) {
        this.complete = complete;
    }

    /**
     * 获取 评测满分
     * */
    public int getTotal_point() {
        return total_point;
    }

    /**
     * 设置 评测满分
     * */
    public void setTotal_point(int total_point) {
        this.total_point = total_point;
    }

    @Override
    public String toString() {
        // Concatenation calls the nested object's toString, so the breakdown appears inline; a
        // null dimension_score prints as the text null instead of throwing.
        return "AudioSyncMobileRes{" +
                "avg_point=" + avg_point +
                ", point=" + point +
                ", real_score=" + real_score +
                ", total_point=" + total_point +
                ", complete=" + complete +
                ", dimension_score=" + dimension_score +
                '}';
    }


    /**
     * 各维度分数
     * */
    public static class DimensionScore {
        /**
         * Every dimension score defaults to 0.0f, so a dimension that was never set reads the same
         * as a real zero score.
         */
        private float stress_pronunciation_score;  /**  重音得分*/
        private float accuracy_score;   /**   发音准确度得分*/
        private float integrity_score;   /**   完整度得分*/
        private float fluency_score;    /**   流利度得分*/
        private float standard_score;   /**   标准度得分*/

        /**
         * 获取 重音得分
         * */
        public float getStress_pronunciation_score() {
            return stress_pronunciation_score;
        }

        /**
         * 设置 重音得分
         * */
        public void setStress_pronunciation_score(float stress_pronunciation_score) {
            this.stress_pronunciation_score = stress_pronunciation_score;
        }

        /**
         * 获取 准确度得分
         * */
        public float getAccuracy_score() {
            return accuracy_score;
        }

        /**
         * 设置 准确度得分
         * */
        public void setAccuracy_score(float accuracy_score) {
            this.accuracy_score = accuracy_score;
        }

        /**
         * 获取 完整度得分
         * */
        public float getIntegrity_score() {
            return integrity_score;
        }

        /**
         * 设置 完整度得分
         * */
        public void setIntegrity_score(float integrity_score) {
            this.integrity_score = integrity_score;
        }

        /**
         * 获取 流利度得分
         * */
        public float getFluency_score() {
            return fluency_score;
        }

        /**
         * 设置 流利度得分
         * */
        public void setFluency_score(float fluency_score) {
            this.fluency_score = fluency_score;
        }

        /**
         * 获取 标准度得分
         * */
        public float getStandard_score() {
            return standard_score;
        }

        /**
         * 设置 标准度得分
         * */
        public void setStandard_score(float standard_score) {
            this.standard_score = standard_score;
        }


        @Override
        public String toString() {
            // Floats print in Java's default form, so 90f shows as 90.0 and 85.5f as 85.5.
            return "DimensionScore{" +
                    "stress_pronunciation_score=" + stress_pronunciation_score +
                    ", accuracy_score=" + accuracy_score +
                    ", integrity_score=" + integrity_score +
                    ", fluency_score=" + fluency_score +
                    ", standard_score=" + standard_score +
                    '}';
        }
    }
}
