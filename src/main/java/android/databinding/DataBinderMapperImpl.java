package android.databinding;

/**
 * The mapper DataBindingUtil creates by this name, as the data binding compiler writes it into an
 * app: it holds the app's own mapper, which brings in the library's mappers it depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    public DataBinderMapperImpl() {
        addMapper(new world.romas.easycalc.DataBinderMapperImpl());
    }
}
