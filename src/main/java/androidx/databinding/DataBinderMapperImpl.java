// What the data-binding compiler would generate for the app: the member module's mapper, merged.
package androidx.databinding;

/**
 * Registers the member module's mapper, so layouts it knows resolve through this merged mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.dradetor.mobile.external.module.DataBinderMapperImpl());
    }
}
