/*
 * Reads a passage with its questions and options from a "json_obj" value through Gson. Annotated
 * fields take their JSON key from @SerializedName. The others (stid, audio, xtlist, answer,
 * xxlist) use their own names as keys. The three levels nest as passage, question list and option
 * list. Lists missing from the JSON stay null, so callers check them.
 */
package com.zaltator.secondary.model.mock;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A "json_obj" info value: a passage (stem, text, audio, picture) and its questions (xtlist),
 * each with its options (xxlist).
 */
public class InfoObjBean implements Serializable {
    private String stid;
    @SerializedName("st_sm")
    private String stSm;
    @SerializedName("st_nr")
    private String stNr;
    private String audio;
    @SerializedName("st_pic")
    private String stPic;
    /**
     * Questions of the passage in JSON order. It is null when "xtlist" is absent.
     */
    private List<CodeXtBean> xtlist;

    public String getStid() {
        return stid;
    }

    public String getStSm() {
        return stSm;
    }

    public String getStNr() {
        return stNr;
    }

    public String getAudio() {
        return audio;
    }

    public String getStPic() {
        return stPic;
    }

    public List<CodeXtBean> getXtlist() {
        return xtlist;
    }

    /**
     * One question: its number (xt_xh), text, file, value, picture and answer, with its options in
     * xxlist.
     */
    public static class CodeXtBean implements Serializable {
        @SerializedName("xt_xh")
        private String xtXh;
        @SerializedName("xt_nr")
        private String xtNr;
        @SerializedName("xt_wj")
        private String xtWj;
        @SerializedName("xt_value")
        private String xtValue;
        @SerializedName("xt_pic")
        private String xtPic;
        private String answer;
        private List<CodeXxBean> xxlist;

        public String getXtXh() {
            return xtXh;
        }

        public String getXtNr() {
            return xtNr;
        }

        public String getXtWj() {
            return xtWj;
        }

        public String getXtValue() {
            return xtValue;
        }

        public String getXtPic() {
            return xtPic;
        }

        public String getAnswer() {
            return answer;
        }

        public List<CodeXxBean> getXxlist() {
            return xxlist;
        }
    }

    /**
     * One option of a question, read from the xx_* keys. It has no nested list.
     */
    public static class CodeXxBean implements Serializable {
        @SerializedName("xx_xh")
        private String xxXh;
        @SerializedName("xx_mc")
        private String xxMc;
        @SerializedName("xx_nr")
        private String xxNr;
        @SerializedName("xx_wj")
        private String xxWj;

        public String getXxXh() {
            return xxXh;
        }

        public String getXxMc() {
            return xxMc;
        }

        public String getXxNr() {
            return xxNr;
        }

        public String getXxWj() {
            return xxWj;
        }
    }
}
