/*
 * Uploads one locally stored patient record to the server each time start runs. start takes a
 * record from SynchrodataSqlit and collects the picture files whose paths are local. It uploads
 * them through HttpUtil, writes the returned server paths back into the in-memory Patient, then
 * sends the patient data, and deletes the local row only after that succeeds. The patient field is
 * read by the asynchronous callbacks, so a new start must not run while a pass's callbacks are
 * pending. Each branch that ends a pass calls setUploadingIsNo.
 */
package cn.lorvebex.medicalcamera.service;

import cn.lorvebex.dfusionlibrary.tool.AssistTool;
import cn.lorvebex.medicalcamera.model.Patient;
import cn.lorvebex.medicalcamera.model.Picture;
import cn.lorvebex.medicalcamera.util.HttpUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 同步至服务
 */

public class SynchrodataService extends cn.lorvebex.dfusionlibrary.service.SynchrodataService {

    /**
     * Record handled by the current pass; the upload callbacks read this field rather than a
     * captured copy.
     */
    private Patient patient;

    @Override
    public boolean start() {
        if (!super.start())
            return false;

        // Prefers a row already flagged for sync, otherwise flags a random unflagged one; null
        // when no row was found.
        patient = SynchrodataSqlit.synchrodata(this);
        if (patient == null)
            setUploadingIsNo();
        else {
            uploadPictures();
        }

        return true;
    }

    // 上传图片文件
    private void uploadPictures() {
        List<PictureModel> list = getPictureModels();

        if (list.size() == 0) {
            uploadData();

        } else {
            // Files keep the order of list, which updatePatientPictures relies on to match
            // returned paths by position.
            List<File> files = new ArrayList<>();
            for (PictureModel item : list)
                files.add(new File(item.path));

            HttpUtil.uploadFiles(getApplicationContext(),
                    files,
                    patient.getRegisterOrganizationUuid(),
                    patient.getUuid(),
                    new HttpUtil.CallBackSynchrodataFile() {
                        @Override
                        public void onSuccess(List<String> paths) {
                            // Path updates live only in memory and the local row is not saved
                            // again, so if the data upload then fails, the next pass uploads these
                            // files again.
                            updatePatientPictures(paths, list);
                            uploadData();
                        }

                        @Override
                        public void onFail() {
                            // The row keeps its sync flag, so a later pass picks it first.
                            setUploadingIsNo();
                        }
                    });
        }
    }

    // 将服务器上的图片名称更新所有图片路径字段
    private void updatePatientPictures(final List<String> pathes, final List<PictureModel> list) {
        // Pairs the i-th returned path with the i-th model, so paths must be in the same order as
        // the uploaded files and have no more entries than list. The model's key picks the slot to
        // write: a key equal to getFaceKeyLeft with index 1 sets the path of getFaceLeft(1).
        for (int i = 0; i < pathes.size(); i++) {
            PictureModel item = list.get(i);
            if (item.key.equals(patient.getFaceKeyFront())) {
                Picture pic = patient.getFaceFront(item.index);
                pic.setPath(pathes.get(i));
                patient.setFaceFront(item.index, pic);

            } else if (item.key.equals(patient.getFaceKeyLeft())) {
                Picture pic = patient.getFaceLeft(item.index);
                pic.setPath(pathes.get(i));
                patient.setFaceLeft(item.index, pic);

            } else if (item.key.equals(patient.getFaceKeyRight())) {
                Picture pic = patient.getFaceRight(item.index);
                pic.setPath(pathes.get(i));
                patient.setFaceRight(item.index, pic);

            } else if (item.key.equals(patient.getFaceKeyRemark())) {
                Picture pic = patient.getFaceRemark(item.index);
                pic.setPath(pathes.get(i));
                patient.setFaceRemark(item.index, pic);

            } else if (item.key.equals(patient.getPictruesKey())) {
                List<Picture> pics = patient.getPictures();
                Picture pic = pics.get(item.index);
                pic.setPath(pathes.get(i));
                patient.setPictures(pics);
            }
        }
    }

    // 获取需要上传的所有图片存储对象集合
    private List<PictureModel> getPictureModels() {
        List<PictureModel> list = new ArrayList<>();

        // For each entry of section 02, takes the front, left, right and remark pictures in that
        // order, then the extra pictures. Two entries with only local front paths plus one local
        // extra picture give (front,0), (front,1), (pictures,0).
        for (int i = 0; i < patient.getSection02().size(); i++) {
            PictureModel model = getPictureModel(patient.getFaceFront(i), i, patient.getFaceKeyFront());
            if (model != null)
                list.add(model);

            model = getPictureModel(patient.getFaceLeft(i), i, patient.getFaceKeyLeft());
            if (model != null)
                list.add(model);

            model = getPictureModel(patient.getFaceRight(i), i, patient.getFaceKeyRight());
            if (model != null)
                list.add(model);

            model = getPictureModel(patient.getFaceRemark(i), i, patient.getFaceKeyRemark());
            if (model != null)
                list.add(model);
        }

        List<Picture> pictures = patient.getPictures();
        if (pictures != null && pictures.size() > 0) {
            for (int i = 0; i < pictures.size(); i++) {
                PictureModel model = getPictureModel(pictures.get(i), i, patient.getPictruesKey());
                if (model != null)
                    list.add(model);
            }
        }

        return list;
    }

    /**
     * Returns null for a picture that needs no upload: an empty path, or one that
     * AssistTool.isHttp accepts.
     */
    private PictureModel getPictureModel(Picture pic, int index, String key) {
        if (pic.getPath() == null || pic.getPath().length() <= 0)
            return null;

        if (AssistTool.isHttp(pic.getPath()))
            return null;

        PictureModel model = new PictureModel();
        model.path = pic.getPath();
        model.index = index;
        model.key = key;
        return model;
    }

    // 上传数据
    private void uploadData() {
        HttpUtil.synchrodata(getApplicationContext(), patient, new HttpUtil.CallBackSynchrodataData() {
            @Override
            public void onSuccess() {
                // The local row is deleted only once the server accepted the data; on failure it
                // stays flagged for the next pass.
                SynchrodataSqlit.delete(getApplicationContext(), patient);
                setUploadingIsNo();
            }

            @Override
            public void onFail() {
                setUploadingIsNo();
            }
        });
    }

    /**
     * One picture to upload: path is the local file, key names the patient slot it came from, and
     * index is its position in that slot.
     */
    private class PictureModel {
        String path;
        int index;
        String key;
    }
}
