/*
 * Builds the JT_CANCEL request for a payment and, from the server's answer, sets status 5 on the
 * payment when done equals 1, then passes the answer's status to applyStatus.
 */
package unnamed;

public final class CancelCommand extends PaymentCommand
{
    public CancelCommand( Payment payment )
    {
        super( payment );
    }

    public final String buildRequest()
    {
        StringBuffer request = new StringBuffer();
        request.append("command=").append("JT_CANCEL");
        if( payment.getTransactionId() != null )
            request.append( "&transactionid="+payment.getTransactionId().intValue() );
        return request.toString();
    }

    public final void handleResponse( ResponseLine answer )
    {
        if( answer.getDone() != null )
        {
            // status 5: cancelled
            if( answer.getDone().intValue() == 1 )
                payment.setStatus( 5 );
        }
        else
            Log.warn("CANCEL command: missed 'done'!");

        // This runs whether done is missing, 1 or anything else, so the answer's status is always
        // applied.
        applyStatus( answer.getStatus() );
    }
}
