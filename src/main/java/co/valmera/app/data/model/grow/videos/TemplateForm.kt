package co.valmera.app.data.model.grow.videos

import java.io.Serializable

/** A promo-video template's form, filled for one batch or course. */
class TemplateForm : Serializable {
    var templateId: String? = null
    var title: String? = null
    var batchId: String? = null
    var courseId: String? = null
    var fields: ArrayList<Field> = ArrayList()

    class Field(var key: String? = null, var label: String? = null, var value: String? = null, var required: Boolean = false) : Serializable
}
