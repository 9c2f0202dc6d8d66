package co.valmera.app.data.model.base;

/** A student as batch lists show one. */
public class StudentBaseModel extends co.valmera.app.data.model.UserBaseModel {


}
