package cn.lorvebex.medicalcamera.activity.history;

import cn.lorvebex.medicalcamera.model.Patient;

import java.util.ArrayList;
import java.util.List;

/**
 * One list row: a patient, one index into its section02 list, and the header flag and display
 * number for that row.
 */
class HistoryAdapterModel {

    private Patient patient;
    private int section02Index;
    private boolean showHeader;
    private int number;

    Patient getPatient() {
        return patient;
    }

    void setPatient(Patient patient) {
        this.patient = patient;
    }

    int getSection02Index() {
        return section02Index;
    }

    void setSection02Index(int section02Index) {
        this.section02Index = section02Index;
    }

    boolean isShowHeader() {
        return showHeader;
    }

    void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    int getNumber() {
        return number;
    }

    private void setNumber(int number) {
        this.number = number;
    }


    /**
     * Flattens patients into one row per section02 entry. Rows are numbered downward from
     * firstNumber, so 20 gives 20, 19, and so on. All sections of a patient share one number. A
     * patient whose section02 is null gives no rows but still uses up a number.
     */
    static List<HistoryAdapterModel> toItem(List<Patient> paList, int firstNumber) {
        List<HistoryAdapterModel> list = new ArrayList<>();
        for (int i = 0; i < paList.size(); i++) {
            Patient pa = paList.get(i);
            if (pa.getSection02() != null) {
                for (int j = 0; j < pa.getSection02().size(); j++) {
                    HistoryAdapterModel row = new HistoryAdapterModel();
                    row.setPatient(pa);
                    row.setSection02Index(j);
                    row.setShowHeader(j == 0);
                    row.setNumber(firstNumber - i);
                    list.add(row);
                }
            }
        }
        return list;
    }
}
