/*
 * Estimates the PCR, forward-read and reverse-read success probabilities by giving observed read
 * counts to an external Maxima process and parsing its answer. The constructor does all the work.
 * It writes three equations whose right sides are count/total fractions and asks Maxima to solve
 * them for x, y and z. It then sends the quit byte, closes Maxima's input, reads all of its
 * output, and takes the first solution that has no free parameter. x becomes the PCR success
 * probability, y the forward one and z the reverse one, and the failure probability is derived
 * from them. When the group is null or has no successes, no process is started and every getter
 * returns null.
 */
package org.veltelix.glk.elvira.report.success;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MaximaPcrProbabilitySuccess implements PcrProbablitySuccess {

	private static final String TURN_OFF_PRETTY_PRINT = "display2d:false;\n";
	/**
	 * Each equation's right side is a count over the total attempts in all four outcome groups.
	 * For example, 3 successes in both directions out of 8 attempts is sent as x*y*z=3/8.
	 */
	private static final String PROB_BOTH_DIRECTIONS_WORKED = "x*y*z=%d/%d;\n";
	private static final String PROB_FORWARD_WORKED_REVERSE_DIDNT = "x*y*(1-z)=%d/%d;\n";
	private static final String PROB_FORWARD_DIDNT_WORK_REVERSE_DID = "x*(1-y)*z=%d/%d;\n";
	/**
	 * %th(n) is Maxima's n-th most recent output, so %th(3) to %th(1) are the three equations sent
	 * just before this line.
	 */
	private static final String SOLVE = "solve([%th(3),%th(2),%th(1)],[x,y,z]);\n";
	/**
	 * Captures the x, y and z values of a single solution list. Each value must be free of
	 * whitespace, and the setting above keeps the output on one line.
	 */
	private static final String SOLUTION_PATTERN_REGEX = "\\[\\[x = (\\S+),y = (\\S+),z = (\\S+)\\]\\]";
	private static final String FRACTION_REGEX = "(\\d+)(\\/(\\d+))?";

	private static final Pattern SOLUTION_PATTERN = Pattern.compile(SOLUTION_PATTERN_REGEX);
	private static final Pattern FRACTION_PATTERN = Pattern.compile(FRACTION_REGEX);

	/**
	 * Written as a single raw byte after the requests so that Maxima ends and closes its output,
	 * which readInputStream waits for.
	 */
	private static final byte QUIT_MAXIMA = 4;
	private static final String PATH_TO_MAXIMA = "/usr/local/bin/maxima";

	private Double probabilityOfForwardSequenceSuccess; 
	private Double probabilityOfPcrSuccess;
	private Double probabilityOfReverseSequenceSuccess;
	private Double probabilityOfBothFailing;

	public MaximaPcrProbabilitySuccess(SuccessGroup successGroup) throws IOException{

		// With no successes nothing is solved, and all four probability fields keep their null
		// value.
		if(shouldQueryMaxima(successGroup)){
			ProcessBuilder pb = new ProcessBuilder(PATH_TO_MAXIMA);
			Process p = pb.start();
			OutputStream outStream = p.getOutputStream();
			try {
				requestProbability(outStream,successGroup);
				quit(outStream);
				outStream.close();
				// readInputStream blocks until Maxima closes its output, so no pause is needed.
				parseInput(p.getInputStream());

			} finally {
				// Runs even when writing or parsing throws, so the Maxima process is not left
				// running.
				p.destroy();
			}
		}

	}

	private boolean shouldQueryMaxima(SuccessGroup successGroup) {
		return successGroup != null && hasAnySuccesses(successGroup); 
	}

	private boolean hasAnySuccesses(SuccessGroup successGroup) {
		// Attempts where neither direction worked are not counted here. They only enter the
		// denominator in requestProbability.
		int successCount =
				successGroup.getSuccessInBothDirections().getSuccessCount()+
				successGroup.getSuccessInForwardButNotReverse().getSuccessCount()+
				successGroup.getSuccessInReverseButNotForward().getSuccessCount();
		return successCount>0;
	}

	private static void quit(OutputStream outStream) throws IOException {
		outStream.write(QUIT_MAXIMA);
	}

	private void parseInput(InputStream inputStream) throws IOException {
		String result = readInputStream(inputStream);
		Matcher matcher = SOLUTION_PATTERN.matcher(result);
		boolean found =false;
		while(!found && matcher.find()){
			// Solutions containing %r use Maxima's free-parameter names, so they give no numeric
			// answer and are skipped in favour of a later match.
			if(!matcher.group().contains("%r")){
				found=true;
				computeProbabilityOfPcrSuccess(matcher);
				computeProbabilityOfForwardSequenceSuccess(matcher);
				computeProbabilityOfReverseSequenceSuccess(matcher);
				// Must run last because it reads the three fields set just above.
				computeProbabiltyOfBothSequencesFailing();
			}
		}
	}

	/**
	 * Failure is (1 - x) + x(1 - y)(1 - z). For counts of both=3, forward-only=1, reverse-only=0
	 * out of 8, Maxima gives x=1/2, y=1, z=3/4, so failure = 1/2 + 1/2*0*1/4 = 0.5.
	 */
	private void computeProbabiltyOfBothSequencesFailing() {
		//  [1- P(pcr success} ] +
		//  [ P(pcr success} * [1- P(F U r)] 
		this.probabilityOfBothFailing = 
				1- probabilityOfPcrSuccess +
				probabilityOfPcrSuccess*(1- probabilityOfForwardSequenceSuccess )*(1- probabilityOfReverseSequenceSuccess);
		
	}


	private void computeProbabilityOfPcrSuccess(Matcher matcher) throws IOException {
		probabilityOfPcrSuccess = parseFraction(matcher.group(1));
	}

	/**
	 * Reads only the first run of digits and an optional /denominator, so "3/4" gives 0.75 and "1"
	 * gives 1.0. Any sign or decimal part is not part of the match, and a string with no digits
	 * raises IOException.
	 */
	private double parseFraction(String fractionString) throws IOException {
		Matcher fractionMatcher = FRACTION_PATTERN.matcher(fractionString);
		if(fractionMatcher.find()){
			String numerator= fractionMatcher.group(1);
			if(fractionMatcher.group(2)==null){
				return Double.parseDouble(numerator);
			}
			return Double.parseDouble(numerator)/Double.parseDouble(fractionMatcher.group(3));
		}
		throw new IOException("fraction can not be parsed : "+fractionString);
	}
//	(%i7) solve([th(3)=z,th(2)=y,th(1)=x],[x,y,z]);
//	x*y*(1-z) = 0/4
//	x*y*z = 4/4
//	x*(1-y)*z = 0/4
//	Solved For: x*y == 0.9999999999999999,x*(1-y) == 0,z ==1.000000000000001,
//	(%o7) [[x = 1.000000000000001,y = 0.9999999999999999,z = 1.000000000000001]]
//	(%i8) fpprintprec:3;

	private void computeProbabilityOfForwardSequenceSuccess(Matcher matcher) throws IOException {
		probabilityOfForwardSequenceSuccess = parseFraction(matcher.group(2));
	}

	private void computeProbabilityOfReverseSequenceSuccess(Matcher matcher) throws IOException {
		probabilityOfReverseSequenceSuccess = parseFraction(matcher.group(3));
	}

	/**
	 * Each byte is widened to one char with no charset decoding.
	 */
	private static String readInputStream(InputStream inputStream)
			throws IOException {
		StringBuilder result = new StringBuilder();		
		BufferedInputStream bis = new BufferedInputStream(inputStream);
		// Reads until end of stream.
		int c;
		while((c = bis.read()) != -1){
			result.append((char)c);
		}
		return result.toString();
	}

	/**
	 * Sends the pretty-print switch first so the solution is printed on one line for
	 * SOLUTION_PATTERN. It then sends the three equations in the order that SOLVE's %th references
	 * expect, then SOLVE itself.
	 */
	private static   void requestProbability(OutputStream outStream,SuccessGroup successGroup)
			throws IOException {
		int forwardAndReverseSuccess =successGroup.getSuccessInBothDirections().getSuccessCount();
		int forwardAndNotReverse=successGroup.getSuccessInForwardButNotReverse().getSuccessCount();
		int reverseAndNotForward=successGroup.getSuccessInReverseButNotForward().getSuccessCount();
		int totalNumberOfReactions = 
				successGroup.getSuccessInBothDirections().getAttemptCount()  +
				successGroup.getSuccessInForwardButNotReverse().getAttemptCount() +
				successGroup.getSuccessInReverseButNotForward().getAttemptCount() +
				successGroup.getSuccessInNeitherDirection().getAttemptCount();		
		write(outStream, TURN_OFF_PRETTY_PRINT);
		write(outStream,String.format(PROB_BOTH_DIRECTIONS_WORKED, forwardAndReverseSuccess, totalNumberOfReactions));
		write(outStream,String.format(PROB_FORWARD_WORKED_REVERSE_DIDNT, forwardAndNotReverse, totalNumberOfReactions));
		write(outStream,String.format(PROB_FORWARD_DIDNT_WORK_REVERSE_DID, reverseAndNotForward, totalNumberOfReactions));
		write(outStream, SOLVE);
		outStream.flush();
	}

	private static void write(OutputStream out, String string) throws IOException {
		out.write(string.getBytes());		
	}
	@Override
	public Double getProbabilityOfForwardSequenceSuccess() {
		return probabilityOfForwardSequenceSuccess;
	}

	@Override
	public Double getProbabilityOfPcrSuccess() {
		return probabilityOfPcrSuccess;
	}

	@Override
	public Double getProbabilityOfReverseSequenceSuccess() {
		return probabilityOfReverseSequenceSuccess;
	}

	/**
	 * Returns the value from computeProbabiltyOfBothSequencesFailing, or null when Maxima was not
	 * queried or no solution matched.
	 */
	@Override
	public Double getProbabilityOfPcrFailure() {
		return this.probabilityOfBothFailing;
	}
}
