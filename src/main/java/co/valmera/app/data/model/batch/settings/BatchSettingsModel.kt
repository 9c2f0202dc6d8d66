package co.valmera.app.data.model.batch.settings

/** Who owns a batch and what its co-owners may manage (type BATCH: the batch's details). */
class BatchSettingsModel {
    class BatchSettings {
        var owner: ArrayList<Owner> = arrayListOf()
        var batchCoownerSettings: ArrayList<CoownerSetting> = arrayListOf()
    }

    class Owner {
        var id: Int = 0
    }

    class CoownerSetting {
        var type: String = ""
    }
}
