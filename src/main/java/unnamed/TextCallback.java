package unnamed;

public interface TextCallback
{
    void onText( StringBuffer buff );
}
