package unnamed;

public final class CancelCommand extends PaymentCommand
{
    public CancelCommand( Payment payment_ )
    {
        super( payment_ );
    }

    public final String buildRequest()
    {
        StringBuffer request = new StringBuffer();
        request.append("command=").append("JT_CANCEL");
        if( payment.getTransactionId() != null )
            request.append( "&transactionid="+payment.getTransactionId().intValue() );
        return request.toString();
    }

    public final void handleResponse( LogFile responseBuilder )
    {
        if( responseBuilder.getTimeout() != null )
        {
            // status 5: cancelled
            if( responseBuilder.getTimeout().intValue() == 1 )
                payment.setStatus( 5 );
        }
        else
            Log.warn("CANCEL command: missed 'done'!");

        applyLimit( responseBuilder.getLimit() );
    }
}
