// Closes the viewer's window, also when the page was not opened by a script.
function closeViewer() {
	window.opener = self;
	window.close();
}
