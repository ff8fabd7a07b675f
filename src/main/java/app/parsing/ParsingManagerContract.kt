/*
 * Builder contract that produces a ParsingManager.
 */
package app.parsing

import app.dialog.Builder

interface ParsingManagerContract : Builder<ParsingManager>
