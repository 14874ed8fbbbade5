package agi.foundation;

import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.BeforeEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

/**
 * Test-only: lets a test begin behind the licence check by mocking {@link ComponentLibrary#getRadar()}
 * on the test thread for the duration of each test.
 */
public final class RadarLicenseExtension implements BeforeEachCallback, AfterEachCallback
{
    private static final ExtensionContext.Namespace NAMESPACE = ExtensionContext.Namespace.create(RadarLicenseExtension.class);

    @Override
    public void beforeEach(ExtensionContext context)
    {
        // A static mock is active only on the thread that creates it. Code on other threads still
        // reaches the real check.
        MockedStatic<ComponentLibrary> library = Mockito.mockStatic(ComponentLibrary.class);
        ComponentLibrary radar = Mockito.mock(ComponentLibrary.class);
        library.when(ComponentLibrary::getRadar).thenReturn(radar);
        // The mock is kept in the store so afterEach can close it. An unclosed static mock stays
        // registered, and the next mockStatic on this thread then fails.
        context.getStore(NAMESPACE).put(MockedStatic.class, library);
    }

    @Override
    public void afterEach(ExtensionContext context)
    {
        context.getStore(NAMESPACE).remove(MockedStatic.class, MockedStatic.class).close();
    }
}
