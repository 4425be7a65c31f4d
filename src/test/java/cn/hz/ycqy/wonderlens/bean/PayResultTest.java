/*
 * PayResult must pick resultStatus and result out of a key={value} string by key rather than by
 * position. Braces and semicolons inside the result's JSON must be kept. The no-argument
 * constructor gives status 9000, while a null string gives null fields.
 */
package cn.hz.ycqy.wonderlens.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Parsing of Alipay's result string, as OrderConfirmFragment reads it (9000 paid, 8000 pending). */
@RunWith(RobolectricTestRunner.class)
public class PayResultTest {

    @Test
    public void statusAndResultAreTakenWhateverTheOrderAndInnerBraces() {
        // The quoted JSON holds both ';' and '}'. Only the outer braces of result are dropped, so
        // the inner object comes back whole.
        PayResult r = new PayResult("resultStatus={9000};memo={处理成功};result={{\"out_trade_no\":\"a;b}\",\"total\":\"1.00\"}}");
        assertEquals("9000", r.getResultStatus());
        assertEquals("{\"out_trade_no\":\"a;b}\",\"total\":\"1.00\"}", r.getResult());

        PayResult pending = new PayResult("memo={};result={};resultStatus={8000}");
        assertEquals("8000", pending.getResultStatus());
        assertEquals("", pending.getResult());
    }

    @Test
    public void noResultStringIsPaidButANullOneIsNot() {
        assertEquals("9000", new PayResult().getResultStatus());
        PayResult none = new PayResult(null);
        assertNull(none.getResultStatus());
        assertNull(none.getResult());
    }
}
