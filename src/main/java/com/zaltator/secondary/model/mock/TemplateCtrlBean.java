package com.zaltator.secondary.model.mock;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One step of ctrl.json of a template package. subid names the item the step belongs to: the
 * exam id for the leading item of an exam, "<examId>_<questionOrder>" for a question. A step
 * plays, shows or records the file filename of the template package (dirtype "template") or of
 * the exam's content package; model_mobile names the shared html page and the info values fed
 * into it.
 */
public class TemplateCtrlBean {
    /**
     * Every field holds the string found in ctrl.json as it is; none is converted here.
     */
    private String order;
    private String subid;
    private String dirtype;
    private String filetype;
    private String filename;
    private String fileparams;
    private String playtime;
    private String playparams;
    private String playhint;
    private String synchro;
    /**
     * Null when the step has no model_mobile object.
     */
    @SerializedName("model_mobile")
    private ModelMobileBean modelMobile;

    public void setOrder(String order) {
        this.order = order;
    }

    public String getSubid() {
        return subid;
    }

    public void setSubid(String subid) {
        this.subid = subid;
    }

    public String getDirtype() {
        return dirtype;
    }

    public void setDirtype(String dirtype) {
        this.dirtype = dirtype;
    }

    public String getFiletype() {
        return filetype;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFileparams() {
        return fileparams;
    }

    public void setFileparams(String fileparams) {
        this.fileparams = fileparams;
    }

    public String getPlaytime() {
        return playtime;
    }

    public void setPlaytime(String playtime) {
        this.playtime = playtime;
    }

    public String getPlayparams() {
        return playparams;
    }

    public void setPlayparams(String playparams) {
        this.playparams = playparams;
    }

    public String getPlayhint() {
        return playhint;
    }

    public void setPlayhint(String playhint) {
        this.playhint = playhint;
    }

    public String getSynchro() {
        return synchro;
    }

    public void setSynchro(String synchro) {
        this.synchro = synchro;
    }

    public ModelMobileBean getModelMobile() {
        return modelMobile;
    }

    public void setModelMobile(ModelMobileBean modelMobile) {
        this.modelMobile = modelMobile;
    }

    /**
     * The shared html page htmlmodel and the values jsparam handed to it.
     */
    public static class ModelMobileBean {
        private String htmlmodel;
        private List<JsparamBeanX> jsparam;

        public String getHtmlmodel() {
            return htmlmodel;
        }

        public void setHtmlmodel(String htmlmodel) {
            this.htmlmodel = htmlmodel;
        }

        public List<JsparamBeanX> getJsparam() {
            // If jsparam was absent from the JSON, a list is created and stored on the first call,
            // so callers can iterate without a null check. Anything added to the returned list
            // stays in this bean.
            if (jsparam == null) {
                jsparam = new ArrayList<>();
            }
            return jsparam;
        }
    }

    /**
     * A value handed to the page under classname: the info entry code_id, looked up in the
     * template's info.json when source is "template", else in the exam content's.
     */
    public static class JsparamBeanX {
        @SerializedName("code_id")
        private String codeId;
        private String classname;
        /**
         * Only the exact value "template" selects the template's info.json. Any other value, null
         * included, falls to the exam content.
         */
        private String source;

        public String getCodeId() {
            return codeId;
        }

        public void setCodeId(String codeId) {
            this.codeId = codeId;
        }

        public String getClassname() {
            return classname;
        }

        public void setClassname(String classname) {
            this.classname = classname;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }
    }
}
