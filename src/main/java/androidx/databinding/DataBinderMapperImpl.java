package androidx.databinding;

/** The app's merged mapper, as the data binding compiler generates it: the app module's mapper. */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new co.valmera.app.DataBinderMapperImpl());
    }
}
